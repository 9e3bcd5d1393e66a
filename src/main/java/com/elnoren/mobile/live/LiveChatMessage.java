/*
 * Immutable row model for the live chat list: one CXIMMessage plus showTime and firstTimeToday,
 * both fixed at construction and read by the list to decide on a time line.
 */
package com.elnoren.mobile.live;

import com.ndk.cxim.CXIMMessage;

/** One row of the live chat list: the IM message and whether a time line goes above it. */
public class LiveChatMessage {
    private final CXIMMessage cximMessage;
    private final boolean showTime;
    private final boolean firstTimeToday;

    public LiveChatMessage(CXIMMessage cximMessage, boolean showTime, boolean firstTimeToday) {
        this.cximMessage = cximMessage;
        this.showTime = showTime;
        this.firstTimeToday = firstTimeToday;
    }

    public CXIMMessage getCximMessage() {
        return cximMessage;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public boolean isFirstTimeToday() {
        return firstTimeToday;
    }
}
