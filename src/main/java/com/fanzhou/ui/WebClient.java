/*
 * Bridge object exposed to page JavaScript under androidjsbridge. A page's postNotification call
 * moves to the main thread, where handle searches the fixed PROTOCOLS list for a class whose
 * Protocol name equals the posted name. It builds a fresh instance through that class's (Activity,
 * WebClient) constructor and passes it the raw param, so no protocol instance is reused between
 * calls.
 */
package com.fanzhou.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.Protocol;

import app.chat.protocol.affair.SendAffairProtocol;
import app.client.mobile.webapp.protocol.BaseProtocol;

/**
 * Joins a page of the app's web viewer to the app: the page calls
 * {@code window.androidjsbridge.postNotification(name, param)} and the protocol registered under that
 * {@link Protocol} name handles the request on the main thread.
 */
public class WebClient {
    public static final String USER_AGENT_SUFFIX = " ElnorenMobile";
    public static final String JS_INTERFACE = "androidjsbridge";
    private static final Class<?>[] PROTOCOLS = {SendAffairProtocol.class};
    private final Activity activity;

    public WebClient(Activity activity, WebView webView) {
        this.activity = activity;
        // Registers the bridge under JS_INTERFACE; a page sees it only from its next load.
        webView.addJavascriptInterface(this, JS_INTERFACE);
    }

    @JavascriptInterface
    public void postNotification(final String name, final String param) {
        // JavaScript bridge calls arrive on a WebView background thread, so handling is posted to
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handle(name, param);
            }
        });
    }

    /** Runs the protocol named {@code name}; false when there is none. */
    public boolean handle(String name, String param) {
        for (Class<?> cls : PROTOCOLS) {
            Protocol protocol = cls.getAnnotation(Protocol.class);
            // The first match wins; classes without the annotation are skipped.
            if (protocol != null && protocol.name().equals(name)) {
                try {
                    ((BaseProtocol) cls.getConstructor(Activity.class, WebClient.class).newInstance(activity, this))
                            .handleRequest(param);
                    return true;
                } catch (ReflectiveOperationException e) {
                    // A protocol without an (Activity, WebClient) constructor, or one whose
                    // constructor throws, surfaces as an IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }
}
