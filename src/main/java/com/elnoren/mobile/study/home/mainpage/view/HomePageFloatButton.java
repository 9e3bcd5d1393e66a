/*
 * Back-to-top image button whose show and hide switch its visibility. Hiding uses GONE, so the
 * button also gives up its layout space.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The home list's back-to-top button. */
public class HomePageFloatButton extends ImageView {
    public HomePageFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
