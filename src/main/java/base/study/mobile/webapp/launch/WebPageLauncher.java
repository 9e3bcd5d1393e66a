/*
 * Passes title and URL to the shared WebAppLauncher, always with 0 as its third argument.
 */
package base.study.mobile.webapp.launch;

import android.content.Context;

import base.study.course.web.WebAppLauncher;

/** Opens a web page in the app's web viewer. */
public class WebPageLauncher {
    public static void open(Context context, String title, String url) {
        WebAppLauncher.getInstance().open(context, title, 0, url);
    }
}
