/*
 * Read-only bean of four strings: the streamer's puid, user name and icon URL, and the viewer's
 * name; each is null until filled.
 */
package com.elnoren.mobile.live;

/** The parameters of a live broadcast: the streamer (puid, name, icon) and the viewer. */
public class LiveParams {
    private String puid;
    private String userName;
    private String viewerName;
    private String iconUrl;

    public String getPuid() {
        return puid;
    }

    public String getUserName() {
        return userName;
    }

    public String getViewerName() {
        return viewerName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
