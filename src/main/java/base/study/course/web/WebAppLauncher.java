/*
 * Puts a URL, title and toolbar type into WebViewerParams and starts WebAppViewerActivity with
 * them, through a single shared instance.
 */
package base.study.course.web;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/** Opens a web app page (type: how the viewer shows it) in the app's web viewer. */
public class WebAppLauncher {
    private static final WebAppLauncher INSTANCE = new WebAppLauncher();

    public static WebAppLauncher getInstance() {
        return INSTANCE;
    }

    public void open(Context context, String title, int type, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setToolbarType(type);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra(WebAppViewerActivity.EXTRA_PARAMS, params);
        // No FLAG_ACTIVITY_NEW_TASK is added, so starting from a context that is not an Activity
        // can fail.
        context.startActivity(intent);
    }
}
