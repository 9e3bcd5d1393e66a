package app.client.mobile.home.web;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/** Opens a web page in the app's web viewer. */
public class WebLauncher {
    private static Intent intent(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        return new Intent(context, WebAppViewerActivity.class).putExtra(WebAppViewerActivity.EXTRA_PARAMS, params);
    }

    public static void open(Context context, String title, String url) {
        Intent intent = intent(context, title, url);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void open(Fragment fragment, String title, String url) {
        fragment.startActivity(intent(fragment.getContext(), title, url));
    }
}
