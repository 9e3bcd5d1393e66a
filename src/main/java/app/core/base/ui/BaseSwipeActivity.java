/*
 * Watches touch events before the child views see them. A down within 24dp of the left edge arms
 * the swipe. An up more than a third of the window width further right triggers
 * onSwipeToCloseBefore.
 */
package app.core.base.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import app.core.base.ui.swipe.SwipeBackManager;

/**
 * A screen that closes on a swipe to the right from its left edge (while SwipeBackManager allows it);
 * onSwipeToCloseBefore runs first and closes it.
 */
public class BaseSwipeActivity extends AppCompatActivity {
    private float downX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (SwipeBackManager.get(this).isSwipeEnabled()) {
            float edge = 24 * getResources().getDisplayMetrics().density;
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A down outside the edge strip sets downX to -1, disarming any earlier swipe.
                downX = ev.getX() <= edge ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downX >= 0
                    && ev.getX() - downX > getWindow().getDecorView().getWidth() / 3f) {
                downX = -1;
                onSwipeToCloseBefore();
                // The up event is consumed, so the child views never receive it.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onSwipeToCloseBefore() {
        finish();
    }
}
