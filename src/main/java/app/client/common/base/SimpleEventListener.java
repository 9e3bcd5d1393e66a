/*
 * Gives every activity lifecycle callback an empty body. A listener passed to
 * BaseApplication.addEventListener can extend this class and override only the events it needs.
 */
package app.client.common.base;

import android.app.Activity;
import android.os.Bundle;

/** An EventListener that ignores every event; override the ones wanted. */
public class SimpleEventListener implements EventListener {
    /**
     * Each empty body ignores its event, so subclasses need not call super.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
