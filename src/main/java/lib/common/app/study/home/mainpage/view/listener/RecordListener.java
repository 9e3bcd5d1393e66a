/*
 * Callbacks raised by the recent-records block. onTopSignClick receives the record whose pin icon
 * was tapped.
 */
package lib.common.app.study.home.mainpage.view.listener;

import com.elnoren.mobile.resource.ui.ResourceLog;

/** The recent-records block: "more", "clear" and a record's pin icon. */
public interface RecordListener {
    void onMoreClick();

    void onClearClick();

    void onTopSignClick(ResourceLog log);
}
