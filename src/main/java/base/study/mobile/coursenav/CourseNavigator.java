/*
 * Opens the course detail screen with the course JSON and a teacher flag; the two public entry
 * points differ only in that flag and share one private launcher.
 */
package base.study.mobile.coursenav;

import android.content.Context;
import android.content.Intent;

import base.study.mobile.im.ui.CourseDetailActivity;

/** Opens a course's page (JSON of the course) for a teacher or a student. */
public class CourseNavigator {
    public static void openAsTeacher(Context context, String courseJson) {
        open(context, courseJson, true);
    }

    public static void openAsStudent(Context context, String courseJson) {
        open(context, courseJson, false);
    }

    private static void open(Context context, String courseJson, boolean teacher) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("courseInfo", courseJson);
        intent.putExtra("isTeacher", teacher);
        // No new-task flag is added, so the context should be an activity.
        context.startActivity(intent);
    }
}
