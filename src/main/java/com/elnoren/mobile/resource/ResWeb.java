/*
 * Read-only bean of a web resource's title, URL and SourceConfig; each getter returns null when
 * its field was never filled.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.group.SourceConfig;

/** A web page resource. */
public class ResWeb {
    private String resTitle;
    private String resUrl;
    private SourceConfig sourceConfig;

    public String getResTitle() {
        return resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }
}
