/*
 * Read-only bean of a notice's creator puid and its int send_sign flag.
 */
package com.elnoren.mobile.notify;

/** A notice whose replies are listed; send_sign 1 lets its replies be pinned. */
public class NoticeInfo {
    private String createrPuid;
    private int send_sign;

    public String getCreaterPuid() {
        return createrPuid;
    }

    public int getSend_sign() {
        return send_sign;
    }
}
