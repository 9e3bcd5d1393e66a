/*
 * Wraps IM SDK group and message calls and keeps its own static map of groups passed to saveGroup.
 * containsGroup consults that map before the SDK's local group store. The description-based checks
 * go through ChatInfo.descriptionJson, so they read false for a null group or a non-JSON
 * description.
 */
package base.study.mobile.im.group;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.study.mobile.group.model.GroupModel;
import base.study.mobile.im.model.ChatInfo;

/** Group helpers over the IM SDK: the groups saved on this device, flags kept in the description, local messages. */
public class GroupHelper {
    private static final GroupHelper INSTANCE = new GroupHelper();
    /**
     * Static and process-wide, shared by every caller.
     */
    private static final Map<String, EMGroup> SAVED = new ConcurrentHashMap<>();

    public static GroupHelper getInstance(Context context) {
        return INSTANCE;
    }

    public boolean containsGroup(String groupId) {
        // A null id is never contained; otherwise either store holding the group is enough.
        return groupId != null && (SAVED.containsKey(groupId) || EMClient.getInstance().groupManager().getGroup(groupId) != null);
    }

    /** A group without its own name shows the course name. */
    public static boolean useCourseTitle(ChatInfo chatInfo) {
        // Also true before the group has loaded, when no group is set yet.
        return chatInfo == null || chatInfo.getGroup() == null || TextUtils.isEmpty(chatInfo.getGroup().getGroupName());
    }

    public static boolean isSilent(EMGroup group) {
        return ChatInfo.descriptionJson(group).optInt("silent") == 1;
    }

    /** A silenced group restricts its members' voice: removing one from a lesson goes through the server. */
    public static boolean isRestricted(EMGroup group) {
        return group != null && isSilent(group);
    }

    public static boolean isRestricted(GroupModel group) {
        return group != null && isRestricted(group.getGroup());
    }

    public static void importMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        // Returns the group straight from the server, so it waits on the network; failures surface
        // as HyphenateException.
        return EMClient.getInstance().groupManager().getGroupFromServer(groupId);
    }

    public static void saveGroup(EMGroup group) {
        if (group != null) {
            SAVED.put(group.getGroupId(), group);
        }
    }
}
