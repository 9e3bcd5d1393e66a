/*
 * Empty implementation of both foreground and background callbacks, so a subclass overrides only
 * the one it needs.
 */
package app.study.core.activity;

import android.app.Activity;

/** An {@link ActivityStateListener} that does nothing; override what you need. */
public class ActivityStateAdapter implements ActivityStateListener {
    @Override
    public void onAppForeground(Activity activity) {
    }

    @Override
    public void onAppBackground(Activity activity) {
    }
}
