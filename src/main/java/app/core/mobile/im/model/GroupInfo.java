/*
 * Wraps an IM group and reads its owner from it on each call.
 */
package app.core.mobile.im.model;

import com.hyphenate.chat.EMGroup;

/** An IM group as known on this device. */
public class GroupInfo {
    private final EMGroup group;

    public GroupInfo(EMGroup group) {
        this.group = group;
    }

    public String getOwner() {
        return group.getOwner();
    }
}
