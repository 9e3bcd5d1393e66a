/*
 * Immutable pair of a channel id and its parent id, both fixed in the constructor; there are no
 * setters.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

/** A feed channel; channel -100 shows its parent's content. */
public class ChannelItem {
    private int id;
    private int parentId;

    public ChannelItem(int id, int parentId) {
        this.id = id;
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }
}
