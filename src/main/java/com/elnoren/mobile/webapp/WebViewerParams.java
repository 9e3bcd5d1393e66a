/*
 * Serializable bundle of a web viewer's URL, title and toolbar options, so it can travel in an
 * Intent as one extra. WebAppViewerActivity reads only the URL and title; the two int options have
 * setters but no getters here.
 */
package com.elnoren.mobile.webapp;

import java.io.Serializable;

/** What a web viewer opens (Intent extra "webViewerParams"): URL, title and toolbar options. */
public class WebViewerParams implements Serializable {
    private String url;
    private String title;
    private int useClientTool;
    private int toolbarType;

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

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
