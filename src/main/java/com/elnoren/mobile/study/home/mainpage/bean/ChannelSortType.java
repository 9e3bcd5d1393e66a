/*
 * Immutable wrapper around one backend sort name, set only in the constructor.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

/** A sort order of a channel's feed, as the backend names it. */
public class ChannelSortType {
    private String sort;

    public ChannelSortType(String sort) {
        this.sort = sort;
    }

    public String getSort() {
        return sort;
    }
}
