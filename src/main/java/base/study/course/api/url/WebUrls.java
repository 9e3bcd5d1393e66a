/*
 * Builds course and learning page addresses by joining strings onto two bases. Most methods return
 * a template whose %s slots the caller fills, in the order they appear.
 */
package base.study.course.api.url;

import base.study.course.api.CourseApiConfig;

/** Web pages of a course; the format ones take their values with String.format. */
public class WebUrls {
    private static final String COURSE = CourseApiConfig.COURSE_HOST;
    private static final String LEARN = "https://learn.school.example/widget/";

    /**
     * Values are joined as given, without encoding, so the ids must already be valid in a query.
     */
    public static String getMaterialUrl(String courseId, String classId) {
        return COURSE + "course/material?courseId=" + courseId + "&classId=" + classId;
    }

    public static String getCourseOverviewUrl() {
        return COURSE + "course/overview?courseId=%s";
    }

    public static String getTeacherWorkUrl() {
        return COURSE + "work/tea-work?courseId=%s";
    }

    public static String getStudentWorkUrl() {
        // Example: String.format(getStudentWorkUrl(), courseId, classId) fills courseId first and
        // classId second.
        return COURSE + "work/stu-work-list?courseId=%s&classId=%s";
    }

    public static String getTeacherExamUrl() {
        return COURSE + "exam/tea-exam?courseId=%s";
    }

    public static String getStudentExamUrl() {
        return COURSE + "exam/stu-exam?courseId=%s&classId=%s";
    }

    public static String getPreemptiveAnswerUrl() {
        // Takes six values: courseId, classId, type, puid, activeId and edit.
        return LEARN + "preemptive/create?courseId=%s&classId=%s&type=%s&puid=%s&activeId=%s&edit=%s";
    }

    public static String getGradeUrl() {
        return LEARN + "grade/create?courseId=%s&classId=%s&type=%s&puid=%s&activeId=%s&edit=%s";
    }

    public static String getVoteQuestionUrl() {
        // Here puid and uid come before type, unlike in getGradeUrl and getSelectPersonUrl, so the
        // arguments must follow this template's own order.
        return LEARN + "vote-question/create?courseId=%s&classId=%s&puid=%s&uid=%s&type=%s&edit=%s";
    }

    public static String getSelectPersonUrl() {
        return LEARN + "select-person/create?courseId=%s&classId=%s&type=%s&puid=%s&activeId=%s&edit=%s";
    }

    public static String getTestMissionUrl() {
        return LEARN + "test/create?courseId=%s&classId=%s&puid=%s";
    }

    public static String getMissionsUrl(String courseId, String classId) {
        return LEARN + "missions?courseId=" + courseId + "&classId=" + classId;
    }

    public static String getVoteUrl() {
        return LEARN + "vote/create?courseId=%s&classId=%s";
    }

    public static String getSignInUrl() {
        // Sign-in also puts puid before type, and it has no activeId.
        return LEARN + "sign-in/create?courseId=%s&classId=%s&puid=%s&type=%s&edit=%s";
    }
}
