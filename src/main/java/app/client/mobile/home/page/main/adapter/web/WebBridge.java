/*
 * Contains only a nested interface, whose implementers add items to the list passed for the given
 * web view.
 */
package app.client.mobile.home.page.main.adapter.web;

import android.webkit.WebView;

import java.util.List;

import app.client.mobile.webapp.menu.WebMenuItem;

public class WebBridge {
    /** Adds the host's items to the menu of a web page shown in the feed. */
    public interface WebMenuProvider {
        void onCreateWebMenu(WebView webView, List<WebMenuItem> menuItems);
    }
}
