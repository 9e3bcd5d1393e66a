/*
 * Callback contract for the app's foreground and background transitions, each passed the activity
 * involved.
 */
package app.study.core.activity;

import android.app.Activity;

/** Told when the app comes to the foreground (first activity started) or goes to the background. */
public interface ActivityStateListener {
    void onAppForeground(Activity activity);

    void onAppBackground(Activity activity);
}
