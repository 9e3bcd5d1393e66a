/*
 * Screen that reads an AppInfo from the "appInfo" parcelable inside the "args" bundle extra. It
 * loads that app's URL in a full-screen WebView and uses the app's name as the title.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elnoren.mobile.app.AppInfo;

/** An app's subject page (plain screen): extra "args" holds the AppInfo; its page opens in a WebView. */
public class SubjectRedirectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        // Without the bundle or the parcelable, the screen stays a blank WebView with the default
        // title.
        AppInfo info = args == null ? null : args.getParcelable("appInfo");
        WebView web = new WebView(this);
        setContentView(web);
        if (info != null) {
            setTitle(info.getName());
            web.loadUrl(info.getUrl());
        }
    }
}
