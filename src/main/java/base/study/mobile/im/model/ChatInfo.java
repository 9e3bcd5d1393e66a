/*
 * Holds a chat's id and, once set, its IM group; name, owner and activity info are derived from
 * the group on every call.
 */
package base.study.mobile.im.model;

import com.hyphenate.chat.EMGroup;

import org.json.JSONException;
import org.json.JSONObject;

/** The chat a chat screen shows: its id and, for a group chat, the IM group once loaded. */
public class ChatInfo {
    private final String groupId;
    private EMGroup group;

    public ChatInfo(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public EMGroup getGroup() {
        return group;
    }

    public void setGroup(EMGroup group) {
        this.group = group;
    }

    public String getGroupName() {
        // Before the group is set, the group id is shown as the name.
        return group == null ? groupId : group.getGroupName();
    }

    public String getOwnerId() {
        return group == null ? null : group.getOwner();
    }

    public ActiveInfo getActiveInfo() {
        // Parses the description anew on each call; with no group it reads an empty object.
        return new ActiveInfo(descriptionJson(group));
    }

    public static JSONObject descriptionJson(EMGroup group) {
        if (group != null && group.getDescription() != null) {
            try {
                return new JSONObject(group.getDescription());
            } catch (JSONException e) {
                // a plain-text description
            }
        }
        // Always a fresh object, never null, so callers can chain opt reads.
        return new JSONObject();
    }
}
