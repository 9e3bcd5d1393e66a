/*
 * Response bean for a course's team: an int result code and a nested Data that keeps teachers and
 * assistants in separate lists.
 */
package com.elnoren.mobile.fanya.model;

import com.elnoren.mobile.fanya.CourseTeacher;

import java.util.List;

/** A course's management team: its teachers and assistants (result 1 on success). */
public class TeacherCourseManageResponse {
    private int result;
    /**
     * May be null, and either list inside it may be null, since nothing here supplies defaults.
     */
    private Data data;

    public static class Data {
        private List<CourseTeacher> teamTeacherList;
        private List<CourseTeacher> teamAssistantList;

        public List<CourseTeacher> getTeamTeacherList() {
            return teamTeacherList;
        }

        public List<CourseTeacher> getTeamAssistantList() {
            return teamAssistantList;
        }
    }

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }
}
