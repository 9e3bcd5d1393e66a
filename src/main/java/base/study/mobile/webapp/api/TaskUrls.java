/*
 * Builds the task list address by appending course id, class id and type to the query as given.
 */
package base.study.mobile.webapp.api;

public class TaskUrls {
    public static String getTaskUrl(String courseId, String classId, int type) {
        return "https://learn.school.example/widget/task/list?courseId=" + courseId + "&classId=" + classId + "&type=" + type;
    }
}
