/*
 * getDrawableId returns its argument unchanged, and getColor resolves the color through
 * ContextCompat, so callers get the plain resource.
 */
package lib.app.mobile.theme;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Resolves a resource for the current theme. The app has one theme, so the given resource is used.
 */
public class ThemeUtils {

    public static int getDrawableId(Context context, int resId) {
        return resId;
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
