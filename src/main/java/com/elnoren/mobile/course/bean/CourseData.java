/*
 * Read-only pair of a course id and its Course object; either getter returns null when its field
 * was never filled.
 */
package com.elnoren.mobile.course.bean;

import com.elnoren.fanya.common.model.Course;

/** A course of a group chat as the course list returns it. */
public class CourseData {
    private String courseid;
    private Course course;

    public String getCourseid() {
        return courseid;
    }

    public Course getCourse() {
        return course;
    }
}
