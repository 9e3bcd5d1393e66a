/*
 * Home list widget that extends SwipeRecyclerView with one shortcut for reporting a failed
 * load-more.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/** The home list. */
public class HomePageSwipeRecyclerView extends SwipeRecyclerView {
    public HomePageSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ends the running load-more as failed; the footer offers a retry. */
    public void loadMoreFailed() {
        // Passes error code 0 and no message to the library's loadMoreError.
        loadMoreError(0, null);
    }
}
