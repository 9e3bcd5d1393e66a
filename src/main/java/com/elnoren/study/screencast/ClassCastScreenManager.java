/*
 * Singleton that records the cast type, the cast state and the last cast URL for other code to
 * read. sendCastState stores its type and state arguments, startCast stores the URL, and
 * sendCastAction keeps nothing. castType starts at 1, and castState stays zero until sendCastState
 * runs.
 */
package com.elnoren.study.screencast;

import android.content.Context;

/**
 * Casting to the classroom screen receiver (a device; plain in-process stand-in). castType 1 is the
 * classroom screen; castState 1 means a cast is on (set by sendCastState); startCast hands the
 * screen a media URL.
 */
public class ClassCastScreenManager {
    private static final ClassCastScreenManager INSTANCE = new ClassCastScreenManager();

    private int castType = 1;
    private int castState;
    /**
     * Null until the first startCast call.
     */
    private String castUrl;

    public static ClassCastScreenManager getInstance() {
        return INSTANCE;
    }

    public int getCastType() {
        return castType;
    }

    public int getCastState() {
        return castState;
    }

    public String getCastUrl() {
        return castUrl;
    }

    public void sendCastState(Context context, String groupId, int type, String puid, long startedAt, long classTime, int state) {
        castType = type;
        castState = state;
    }

    public void sendCastAction(int type, String groupId, long startedAt, long classTime, int action, int mode) {
        // the receiver applies start/stop/close itself; nothing is kept here
    }

    public void startCast(Context context, String url, String title) {
        castUrl = url;
    }
}
