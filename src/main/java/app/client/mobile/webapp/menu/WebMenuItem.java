/*
 * Base menu item holding the web view its action targets, fixed at construction.
 */
package app.client.mobile.webapp.menu;

import android.webkit.WebView;

/** An item of a web page's menu, acting on that page. */
public class WebMenuItem {
    public final WebView webView;

    public WebMenuItem(WebView webView) {
        this.webView = webView;
    }
}
