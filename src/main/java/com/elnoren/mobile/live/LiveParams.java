package com.elnoren.mobile.live;

/** Parameters of a live broadcast that a chat message or an activity opens (JSON). */
public class LiveParams {
    private String viewerName;
    private String userName;
    private String iconUrl;
    private String puid;

    public String getViewerName() {
        return viewerName;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPuid() {
        return puid;
    }
}
