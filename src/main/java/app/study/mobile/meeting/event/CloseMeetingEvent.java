package app.study.mobile.meeting.event;

import app.core.mobile.meeting.event.MeetingEndEvent;

/** The lesson manager's end-of-lesson event; subscribers of MeetingEndEvent get it too. */
public class CloseMeetingEvent extends MeetingEndEvent {
}
