/*
 * Starts an activity so the caller's onActivityResult later receives requestCode with the answer.
 */
package base.study.mobile.nav;

import android.app.Activity;
import android.content.Intent;

public class ActivityNav {
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
