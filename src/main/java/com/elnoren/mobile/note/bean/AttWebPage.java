/*
 * Bean of a link card; every field can be set, but only url and title can be read back through
 * this class.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.SourceConfig;

/** The bean of a web page attachment: a link card with logo, title and content. */
public class AttWebPage {
    /**
     * An int flag, 0 until set.
     */
    private int showContent;
    private String logo;
    private String url;
    private String title;
    private String content;
    /**
     * The SourceConfig is stored by reference, so later changes to that object show through here.
     */
    private SourceConfig sourceConfig;

    public void setShowContent(int showContent) {
        this.showContent = showContent;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }
}
