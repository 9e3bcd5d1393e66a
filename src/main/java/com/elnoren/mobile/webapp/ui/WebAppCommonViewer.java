package com.elnoren.mobile.webapp.ui;

/** The web viewer of the course tools (sign-in, vote, grade, ...): the plain web viewer. */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
