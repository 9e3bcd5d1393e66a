package app.core.base.notice;

import android.content.Context;
import android.widget.Toast;

/** Short notices at the bottom of the screen. */
public class NoticeToast {
    public static void showMessage(Context context, int resId) {
        showText(context, context.getString(resId));
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
