/*
 * Base for handlers of web page requests. Subclasses implement handleRequest with the raw
 * parameter string and use the page's activity as their context.
 */
package app.client.mobile.webapp.protocol;

import android.app.Activity;
import android.content.Context;

import com.fanzhou.ui.WebClient;

/** A request that a web page of the app's web viewer sends to the app; the page's activity runs it. */
public abstract class BaseProtocol {
    protected final Activity activity;

    public BaseProtocol(Activity activity, WebClient webClient) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public abstract void handleRequest(String param);
}
