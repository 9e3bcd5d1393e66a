/*
 * Callbacks for the records block. RecommendAdapter passes the clicked record, or nothing at all.
 */
package app.client.mobile.home.page.main.adapter.listener;

import com.elnoren.mobile.resource.ui.ResourceLog;

/** The records rows of the home list: the pin icon, "more" and "another batch". */
public interface RecordListener {
    void onRecordAction(ResourceLog log);

    void onRecentMore();

    void onRecordRefresh();
}
