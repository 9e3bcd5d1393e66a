// Stand-in for the Hyphenate (Easemob) IM SDK: group calls of one client against the in-process IM server.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class EMGroupManager {
    private final EMClient client;
    private final Set<String> localGroups = new HashSet<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    private EMGroup serverGroup(String groupId) throws HyphenateException {
        client.checkLogin();
        if (groupId == null || groupId.isEmpty()) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "invalid group id");
        }
        EMGroup group = EMClient.GROUPS.get(groupId);
        if (group == null) {
            throw new HyphenateException(EMError.GROUP_NOT_EXIST, "group does not exist: " + groupId);
        }
        return group;
    }

    /**
     * The reason argument, which the Hyphenate SDK sends with the invitations to the new members,
     * is not read in this stub.
     */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
            throws HyphenateException {
        client.checkLogin();
        String id = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 9000000000000000L + 1000000000000000L);
        EMGroup group = new EMGroup(id, groupName, desc, client.getCurrentUser(), option.maxUsers);
        group.members.add(client.getCurrentUser());
        for (String member : allMembers) {
            if (!group.members.contains(member)) {
                group.members.add(member);
            }
        }
        EMClient.GROUPS.put(id, group);
        synchronized (this) {
            localGroups.add(id);
        }
        return group;
    }

    public void joinGroup(String groupId) throws HyphenateException {
        EMGroup group = serverGroup(groupId);
        synchronized (group) {
            if (!group.members.contains(client.getCurrentUser())) {
                if (group.members.size() >= group.maxUsers) {
                    throw new HyphenateException(EMError.GROUP_MEMBERS_FULL, "group is full");
                }
                group.members.add(client.getCurrentUser());
            }
        }
        synchronized (this) {
            localGroups.add(groupId);
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup group = serverGroup(groupId);
        synchronized (group) {
            if (!group.members.contains(client.getCurrentUser())) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, "not a member of " + groupId);
            }
        }
        synchronized (this) {
            localGroups.add(groupId);
        }
        return group;
    }

    /** The group as this client knows it locally (joined or fetched before), or null. */
    public synchronized EMGroup getGroup(String groupId) {
        return localGroups.contains(groupId) ? EMClient.GROUPS.get(groupId) : null;
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        EMGroup group = serverGroup(groupId);
        if (!client.getCurrentUser().equals(group.owner)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner may change the group");
        }
        group.description = description;
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        EMGroup group = serverGroup(groupId);
        if (!client.getCurrentUser().equals(group.owner)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner may destroy the group");
        }
        EMClient.GROUPS.remove(groupId);
    }
}
