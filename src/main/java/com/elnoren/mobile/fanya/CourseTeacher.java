/*
 * Read-only bean of one team member with userId and name strings; both may be null.
 */
package com.elnoren.mobile.fanya;

/** A teacher or assistant of a course's team. */
public class CourseTeacher {
    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
