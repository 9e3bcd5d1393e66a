// Stand-in for the Hyphenate (Easemob) IM SDK: a group as the in-process IM server keeps it.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    final String groupId;
    final String groupName;
    final String owner;
    final int maxUsers;
    final List<String> members = new ArrayList<>();
    volatile String description;

    EMGroup(String groupId, String groupName, String description, String owner, int maxUsers) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.maxUsers = maxUsers;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }
}
