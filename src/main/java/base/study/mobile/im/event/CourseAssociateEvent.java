package base.study.mobile.im.event;

/** The courses associated with a group chat changed. */
public class CourseAssociateEvent {
}
