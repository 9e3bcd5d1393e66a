/*
 * Holds, as read from JSON, how many activities are still unseen, a link to them, and live
 * parameters stored under the key description.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveParams;

/** The activities of a group chat that the user has not looked at yet. */
public class NoFinishActiveInfo {
    private int count;
    private String href;
    private LiveParams description;

    public int getCount() {
        return count;
    }

    public String getHref() {
        return href;
    }

    public LiveParams getDescription() {
        return description;
    }
}
