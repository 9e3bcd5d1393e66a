/*
 * Draws the load-more row of a SwipeRecyclerView list and switches it between looks through one
 * helper, state: loading with a spinner, finished with more pages or none left, waiting, and
 * failed. The list drives it through the LoadMoreView callbacks. The waiting and failed looks make
 * the whole row clickable. A tap then shows the spinner and asks the listener given to
 * setLoadMoreListener for the next page. Until that listener is set, taps change nothing.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/** The list's load-more row: a spinner while loading, then the state; after a failure a tap retries. */
public class LoadMoreFooter extends LinearLayout implements SwipeRecyclerView.LoadMoreView {
    public final ProgressBar progress;
    public final TextView text;
    private SwipeRecyclerView.LoadMoreListener listener;

    public LoadMoreFooter(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        int pad = getResources().getDimensionPixelSize(R.dimen.home_footer_padding);
        setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context);
        // The spinner is a square twice the padding, e.g. a padding of 16 px gives a 32 px spinner
        // next to the label.
        addView(progress, new LayoutParams(pad * 2, pad * 2));
        text = new TextView(context);
        addView(text);
        // Starts in the same look as a finish with more pages left, so the row is never blank
        // before the first callback.
        onLoadFinish(false, true);
    }

    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener listener) {
        this.listener = listener;
    }

    public void showFooter() {
        setVisibility(VISIBLE);
    }

    public void hideFooter() {
        setVisibility(GONE);
    }

    /**
     * Sets the spinner, the label and the tap behaviour together, so nothing of an earlier look is
     * left over. With tapToLoad false, the click listener is removed and the row is made
     * unclickable.
     */
    private void state(boolean loading, int textRes, boolean tapToLoad) {
        progress.setVisibility(loading ? VISIBLE : GONE);
        text.setText(textRes);
        setOnClickListener(tapToLoad ? v -> {
            if (listener != null) {
                // onLoading runs first, so the row switches to the spinner and loses its click
                // listener before the load starts, and a second tap cannot ask for the same page
                // again.
                onLoading();
                listener.onLoadMore();
            }
        } : null);
        setClickable(tapToLoad);
    }

    @Override
    public void onLoading() {
        state(true, R.string.home_loading, false);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        // dataEmpty is not read; only hasMore chooses between the load-more and no-more labels.
        state(false, hasMore ? R.string.home_load_more : R.string.home_no_more, false);
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener listener) {
        // The listener passed here is not kept; taps go to the one given to setLoadMoreListener.
        state(false, R.string.home_load_more, true);
    }

    @Override
    public void onLoadError(int code, String message) {
        state(false, R.string.home_load_failed, true);
    }
}
