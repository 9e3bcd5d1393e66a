/*
 * One process-wide registry of open popups, reached through getInstance: a screen registers each
 * popup it opens and calls dismissAll when it goes away.
 */
package core.widget;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Keeps the popups that are open so that a screen can close them all when it goes away. */
public class PopupWindowManager {
    private static final PopupWindowManager INSTANCE = new PopupWindowManager();
    /**
     * Weak references, so a registered popup that nothing else holds can still be garbage
     * collected; its entry then returns null and is skipped.
     */
    private final List<WeakReference<PopupWindow>> windows = new ArrayList<>();

    public static PopupWindowManager getInstance() {
        return INSTANCE;
    }

    public void register(PopupWindow window) {
        windows.add(new WeakReference<>(window));
    }

    public void dismissAll() {
        for (WeakReference<PopupWindow> ref : windows) {
            PopupWindow w = ref.get();
            if (w != null && w.isShowing()) {
                w.dismiss();
            }
        }
        // The list is cleared after the loop, including popups that were already closed, so the
        // next screen starts with an empty list.
        windows.clear();
    }
}
