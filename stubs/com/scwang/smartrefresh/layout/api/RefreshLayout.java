// Stand-in for SmartRefreshLayout's RefreshLayout API (com.scwang.smartrefresh.layout.api.RefreshLayout).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Declares only four methods, unlike SmartRefreshLayout's RefreshLayout, which has many more, such
 * as finishLoadMore and autoRefresh.
 */
public interface RefreshLayout {
    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);
}
