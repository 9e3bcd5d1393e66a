/*
 * Web viewer activity that builds a WebView with JavaScript on, attaches a WebClient bridge and
 * then loads the URL from the WebViewerParams extra. Back steps through the page history first.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.ui.WebClient;

/** Plain web viewer: loads the URL of its "webViewerParams" extra in a WebView. */
public class WebAppViewerActivity extends AppCompatActivity {
    public static final String EXTRA_PARAMS = "webViewerParams";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Registered before loadUrl, so the bridge object is present when the page's scripts run.
        new WebClient(this, webView);
        WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
        // A missing extra leaves a blank page; the title and URL are each applied only when
        // present.
        if (params != null) {
            if (params.getTitle() != null) {
                setTitle(params.getTitle());
            }
            if (params.getUrl() != null) {
                webView.loadUrl(params.getUrl());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the web history is at its start does back close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
