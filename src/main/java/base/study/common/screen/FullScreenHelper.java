/*
 * Keeps a list of listeners for each activity and calls each of them in order when setFullScreen
 * reports a change.
 */
package base.study.common.screen;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the listeners of an activity when it enters or leaves full screen. */
public class FullScreenHelper {
    public interface FullScreenListener {
        boolean onFullScreenChanged(Activity activity, boolean fullscreen, int orientation);
    }

    /**
     * Weak keys let an entry disappear once its activity is no longer referenced; access to the
     * map is synchronized on the class.
     */
    private static final Map<Activity, List<FullScreenListener>> LISTENERS = new WeakHashMap<>();

    public static synchronized void addListener(Activity activity, FullScreenListener listener) {
        List<FullScreenListener> list = LISTENERS.get(activity);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            LISTENERS.put(activity, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void setFullScreen(Activity activity, boolean fullscreen, int orientation) {
        List<FullScreenListener> list;
        synchronized (FullScreenHelper.class) {
            list = LISTENERS.get(activity);
        }
        // The list is read under the lock but walked outside it. Because it is copy-on-write,
        // listeners added during the walk do not disturb it, and every listener is called whatever
        // it returns.
        if (list != null) {
            for (FullScreenListener listener : list) {
                listener.onFullScreenChanged(activity, fullscreen, orientation);
            }
        }
    }
}
