/*
 * Every helper ends in a short toast on the application context. showError looks the same as
 * showText, and showRes resolves the string first.
 */
package app.common.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context, String text) {
        showText(context, text);
    }

    public static void showRes(Context context, int resId) {
        showText(context, context.getString(resId));
    }
}
