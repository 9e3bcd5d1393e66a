// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout: pulling the content down past a
// threshold shows a spinner and calls the refresh listener; finishRefresh hides the spinner again.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener listener;
    private ProgressBar spinner;
    private boolean refreshing, pulling;
    private float downY;
    private final int slop, threshold;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        spinner = new ProgressBar(getContext());
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    private View content() {
        return getChildAt(0);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || content() == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pulling = ev.getY() - downY > slop && !content().canScrollVertically(-1);
            return pulling;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        float offset = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content().setTranslationY(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (offset >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    spinner.setVisibility(VISIBLE);
                    content().setTranslationY(threshold);
                    if (listener != null) listener.onRefresh(this);
                } else {
                    content().setTranslationY(0);
                }
                break;
        }
        return true;
    }

    /** The load-more settings: this stand-in has no load-more of its own (the list below does it). */
    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    /**
     * Ignored here, whereas SmartRefreshLayout starts loading more when the list reaches its end.
     */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        return this;
    }

    /**
     * success is ignored here and the spinner goes at once; SmartRefreshLayout shows the result in
     * its header and then closes it with an animation.
     */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        refreshing = false;
        if (spinner != null) spinner.setVisibility(GONE);
        if (content() != null) content().setTranslationY(0);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }
}
