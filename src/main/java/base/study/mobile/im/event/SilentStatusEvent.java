/*
 * Immutable event pairing a group id with its new muted state, so receivers can ignore events for
 * other groups.
 */
package base.study.mobile.im.event;

/** A group was muted or unmuted for all members. */
public class SilentStatusEvent {
    private final String groupId;
    private final boolean silent;

    public SilentStatusEvent(String groupId, boolean silent) {
        this.groupId = groupId;
        this.silent = silent;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isSilent() {
        return silent;
    }
}
