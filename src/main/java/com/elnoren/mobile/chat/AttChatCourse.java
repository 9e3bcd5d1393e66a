/*
 * Holds a course-chat card's kind, activity type, status and id, together with its page URL and,
 * for live cards, its live parameters and status. JSON fills most fields; the URL and the live
 * status can be set afterwards.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

/**
 * The bean of a course-chat card attachment (type 15): a course activity (atype 5 = course
 * activity) or a live (type 4).
 */
public class AttChatCourse {
    private int type;
    private int atype;
    private int status;
    private String aid;
    private String url;
    private LiveParams liveParams;
    private LiveStatus liveStatus;

    public int getType() {
        return type;
    }

    public int getAtype() {
        return atype;
    }

    public int getStatus() {
        return status;
    }

    public String getAid() {
        return aid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    public void setLiveStatus(LiveStatus liveStatus) {
        this.liveStatus = liveStatus;
    }
}
