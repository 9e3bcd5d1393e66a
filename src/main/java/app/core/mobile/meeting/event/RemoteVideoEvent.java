/*
 * Carries the numeric uid of the remote user whose video arrived.
 */
package app.core.mobile.meeting.event;

/** A remote user's video stream arrived; views showing that user bind it again. */
public class RemoteVideoEvent {
    public final int uid;

    public RemoteVideoEvent(int uid) {
        this.uid = uid;
    }
}
