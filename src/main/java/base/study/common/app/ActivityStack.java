/*
 * A single instance adds each created activity to a list, moves it to the end when it resumes and
 * removes it when it is destroyed, so the last entry is the most recently resumed one. A count of
 * started activities turns the first start into a foreground event and the last stop into a
 * background event for the listeners.
 */
package base.study.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.study.core.activity.ActivityStateListener;

/**
 * The app's live activities, oldest first (the last resumed one is on top), and its
 * foreground/background state. The Application registers it as its ActivityLifecycleCallbacks.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();
    private final List<ActivityStateListener> listeners = new ArrayList<>();
    /**
     * Started activities that have not yet stopped. Example: A starts (1, foreground), B starts
     * (2), A stops (1), B stops (0, background). In the usual order, where the next activity
     * starts before the previous one stops, a screen switch never brings the count to 0.
     */
    private int started;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity getRootActivity() {
        return activities.isEmpty() ? null : activities.get(0);
    }

    /** Finishes every live activity of the class. */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy and compares the exact class, so subclasses are left alone and
        // activities already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void addStateListener(ActivityStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStateListener(ActivityStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            // A copy is iterated so that a listener can remove itself during the callback.
            for (ActivityStateListener l : new ArrayList<>(listeners)) {
                l.onAppForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only activities already in the list are moved to the end; an activity created before
        // registration is never added.
        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 check keeps the count from going negative when a stop arrives without a
        // matching start.
        if (started > 0 && --started == 0) {
            for (ActivityStateListener l : new ArrayList<>(listeners)) {
                l.onAppBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
