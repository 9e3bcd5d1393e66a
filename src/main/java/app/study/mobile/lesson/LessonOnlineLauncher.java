/*
 * Starts the online lesson activity with "fromPop" set to true; a null activity does nothing.
 */
package app.study.mobile.lesson;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;

/** Returns to the running online lesson's room (as the lesson notification does). */
public class LessonOnlineLauncher {
    public static void open(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LesssonOnlineActivitySw.class);
        intent.putExtra("fromPop", true);
        // Brings an existing instance of the lesson screen to the front instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}
