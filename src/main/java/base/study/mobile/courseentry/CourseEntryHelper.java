/*
 * Starts CourseDetailActivity from the given activity, passing the course info and the origin code
 * as the courseInfo and from extras.
 */
package base.study.mobile.courseentry;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ChatCourseInfo;

import base.study.mobile.im.ui.CourseDetailActivity;

/** Enters a course from somewhere in the app (from: 2 = a course chat). */
public class CourseEntryHelper {
    public static void open(Activity activity, int from, ChatCourseInfo courseInfo) {
        Intent intent = new Intent(activity, CourseDetailActivity.class);
        intent.putExtra("courseInfo", courseInfo);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
