package com.elnoren.mobile.live;

/**
 * 直播的状态，0 为直播中。
 */
public class LiveStatus {
    private int livestatus;

    public LiveStatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getLivestatus() {
        return livestatus;
    }
}
