/*
 * Null-tolerant checks: a null activity counts as both destroyed and finishing. isFinishing also
 * covers an activity that is already destroyed.
 */
package app.common.util;

import android.app.Activity;

/** Whether an activity is gone, so callbacks do not touch it. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
