/*
 * Immutable wrapper around a single EMGroup.
 */
package app.study.mobile.group.model;

import com.hyphenate.chat.EMGroup;

/** A group known on this device. */
public class GroupModel {
    private final EMGroup group;

    public GroupModel(EMGroup group) {
        this.group = group;
    }

    public EMGroup getGroup() {
        return group;
    }
}
