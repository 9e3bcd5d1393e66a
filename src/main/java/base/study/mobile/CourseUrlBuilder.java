/*
 * Builds course service URLs on the shared course host, plus one activity list URL on the learning
 * host.
 */
package base.study.mobile;

import android.content.Context;

import base.study.course.api.CourseApiConfig;

/** URLs of the course service. */
public class CourseUrlBuilder {
    public static String getClazzUrl(Context context, String classId) {
        return CourseApiConfig.COURSE_HOST + "api/course/clazz?classid=" + classId;
    }

    public static String getRoleUrl(Context context, String classId) {
        return CourseApiConfig.COURSE_HOST + "api/course/role?classid=" + classId;
    }

    public static String getActiveListUrl(String groupId, int type) {
        // Writes groupId as chatId and then type into the query, in that order.
        return "https://learn.school.example/widget/active/list?chatId=" + groupId + "&type=" + type;
    }
}
