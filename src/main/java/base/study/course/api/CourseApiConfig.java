/*
 * Base of the course service; its trailing slash lets callers append paths directly.
 */
package base.study.course.api;

public class CourseApiConfig {
    public static final String COURSE_HOST = "https://course-api.school.example/";
}
