/*
 * Both overloads end in WebAppLauncher with a fixed 0 argument, and the fragment overload uses the
 * fragment's context.
 */
package app.client.mobile.home.web;

import android.content.Context;
import android.support.v4.app.Fragment;

import base.study.course.web.WebAppLauncher;

/** Opens a web page in the app's web viewer. */
public class WebLauncher {
    public static void open(Context context, String title, String url) {
        WebAppLauncher.getInstance().open(context, title, 0, url);
    }

    public static void open(Fragment fragment, String title, String url) {
        // Call this only while the fragment is attached, since getContext returns null otherwise.
        open(fragment.getContext(), title, url);
    }
}
