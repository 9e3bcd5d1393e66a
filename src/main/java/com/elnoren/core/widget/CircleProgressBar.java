/*
 * A ProgressBar switched to indeterminate in its only constructor, the XML-inflation one, so it
 * animates without a progress value.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A round, indeterminate progress indicator. */
public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
