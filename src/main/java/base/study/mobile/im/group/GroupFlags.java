/*
 * Reads a group's kind from numeric flags in its JSON description; a flag counts only when it
 * equals 1, and a missing, null or non-JSON description reads as 0.
 */
package base.study.mobile.im.group;

import com.hyphenate.chat.EMGroup;

import base.study.mobile.im.model.ChatInfo;

/** The kind of a group, as its description (JSON) tells it. */
public class GroupFlags {
    public static boolean isCourseGroup(EMGroup group) {
        return ChatInfo.descriptionJson(group).optInt("isCourseGroup") == 1;
    }

    public static boolean isOnlineLesson(EMGroup group) {
        return ChatInfo.descriptionJson(group).optInt("isOnlineLesson") == 1;
    }
}
