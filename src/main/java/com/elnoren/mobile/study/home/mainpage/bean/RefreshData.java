/*
 * Holds only the feed's refresh timestamp, which is read-only once parsed.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

/** The feed's refresh tag: a new taskTimestamp means the feed was rebuilt. */
public class RefreshData {
    private long taskTimestamp;

    public long getTaskTimestamp() {
        return taskTimestamp;
    }
}
