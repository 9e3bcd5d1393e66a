package app.core.widget.util;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Keeps track of the popups the app has shown. */
public class PopupTracker {
    private static final PopupTracker instance = new PopupTracker();
    private final List<WeakReference<PopupWindow>> popups = new ArrayList<>();

    public static PopupTracker getInstance() {
        return instance;
    }

    public void track(PopupWindow popup) {
        popups.add(new WeakReference<>(popup));
    }
}
