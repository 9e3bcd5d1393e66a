/*
 * Starts CourseActivity and passes the caller's from value as an int extra named "from".
 */
package app.client.mobile.subscription;

import android.app.Activity;
import android.content.Intent;

/** Opens the user's courses. */
public class CourseLauncher {
    public static void open(Activity activity, int from) {
        activity.startActivity(new Intent(activity, CourseActivity.class).putExtra("from", from));
    }
}
