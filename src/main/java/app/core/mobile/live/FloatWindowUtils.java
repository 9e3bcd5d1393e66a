/*
 * Stores the floating-window tip flag in its own private preferences file, defaulting to shown
 * when never set.
 */
package app.core.mobile.live;

import android.content.Context;

/**
 * Whether the tip asking to open the live room's floating window is still shown (on until the
 * user turns it off).
 */
public class FloatWindowUtils {
    private static final String PREFS = "live_float_window";
    private static final String KEY_TIP = "tip_enabled";

    public static boolean isTipEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_TIP, true);
    }

    public static void setTipEnabled(Context context, boolean enabled) {
        // apply() updates memory at once and writes to disk in the background, so an immediate
        // read sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_TIP, enabled).apply();
    }
}
