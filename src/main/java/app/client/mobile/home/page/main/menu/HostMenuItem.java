/*
 * Menu item built from an activity and a web view, where WebMenuItem keeps the web view.
 */
package app.client.mobile.home.page.main.menu;

import android.app.Activity;
import android.webkit.WebView;

import app.client.mobile.webapp.menu.WebMenuItem;

/** A home feed web page menu item. */
public class HostMenuItem extends WebMenuItem {
    public HostMenuItem(Activity activity, WebView webView) {
        super(webView);
    }
}
