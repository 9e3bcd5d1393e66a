/*
 * Keeps one swipe-to-close flag per activity, created on first request and enabled by default; the
 * weak map lets an entry go once its activity is no longer referenced elsewhere.
 */
package app.core.base.ui.swipe;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/** Whether an activity may be closed by swiping it to the right. */
public class SwipeBackManager {
    private static final Map<Activity, SwipeBackManager> managers = new WeakHashMap<>();
    private boolean swipeEnabled = true;

    /**
     * Synchronized so two threads can't create separate managers for one activity.
     */
    public static synchronized SwipeBackManager get(Activity activity) {
        SwipeBackManager manager = managers.get(activity);
        if (manager == null) {
            managers.put(activity, manager = new SwipeBackManager());
        }
        return manager;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }
}
