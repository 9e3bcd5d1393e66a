package app.core.mobile.meeting.event;

/** Posted when the online lesson ends for this user; the lesson screen closes. */
public class MeetingEndEvent {
}
