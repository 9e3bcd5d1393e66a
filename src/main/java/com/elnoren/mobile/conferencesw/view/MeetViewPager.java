/*
 * Feeds every touch to a gesture detector while the pager keeps swiping as usual, so a single tap
 * on any page reaches the ViewTouchListener. The listener is set later and may stay null.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** The lesson room's video pager; a tap on a page goes to the touch listener. */
public class MeetViewPager extends ViewPager {
    public interface ViewTouchListener {
        boolean onViewTouched();

        boolean isOtherUserSharing();
    }

    private ViewTouchListener viewTouchListener;
    private final GestureDetector tapDetector;

    public MeetViewPager(Context context) {
        this(context, null);
    }

    public MeetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no listener this is false; the result only tells the detector whether the
                // tap was consumed.
                return viewTouchListener != null && viewTouchListener.onViewTouched();
            }
        });
    }

    public void setViewTouchListener(ViewTouchListener listener) {
        viewTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so the pager and its pages always get the event too.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
