/*
 * Static helpers that show toasts and open a URL in the web viewer activity, passing the URL
 * inside WebViewerParams under the viewer's extra key.
 */
package app.study.core.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/** Toasts for screens and a launcher that opens a URL in the web viewer. */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, false);
    }

    public static void showToast(Context context, String text, boolean longDuration) {
        // The application context is used so the toast does not hold on to a screen that may
        // close.
        Toast.makeText(context.getApplicationContext(), text,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Opens the URL in the web viewer. */
    public static void start(Context context, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra(WebAppViewerActivity.EXTRA_PARAMS, params);
        // Starting an activity from a context that is not an Activity needs a new task, so the
        // flag is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
