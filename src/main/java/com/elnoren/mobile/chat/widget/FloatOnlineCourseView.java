/*
 * A TextView used as the floating lesson window, styled in its constructor: a fixed string label,
 * centred white text and a drawable background. It has no behaviour of its own beyond that
 * styling.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** The small floating window of a running online lesson; a tap returns to the lesson room. */
public class FloatOnlineCourseView extends TextView {
    public FloatOnlineCourseView(Context context) {
        super(context);
        setText(R.string.course_online_float_label);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setBackgroundResource(R.drawable.bg_float_course);
    }
}
