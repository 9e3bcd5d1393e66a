package com.elnoren.mobile.conferencesw;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/** The lesson room's web pages (its settings page): the plain web viewer. */
public class MeetingWebViewActivity extends WebAppViewerActivity {
}
