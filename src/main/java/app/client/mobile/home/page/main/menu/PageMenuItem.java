/*
 * Fragment-side menu item whose web view is stored by WebMenuItem as the page it acts on.
 */
package app.client.mobile.home.page.main.menu;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import app.client.mobile.webapp.menu.WebMenuItem;

/** A home feed web page menu item. */
public class PageMenuItem extends WebMenuItem {
    public PageMenuItem(Fragment fragment, WebView webView) {
        super(webView);
    }
}
