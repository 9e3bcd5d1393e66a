/*
 * Receives a column card's clicks. Four of them pass the column itself, while "more" passes the
 * enclosing recommendation entry.
 */
package app.client.mobile.home.page.main.adapter.listener;

import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

/** A column card's buttons. */
public interface ColumnListener {
    void onOpenClick(ColumnData data);

    void onJoinClick(ColumnData data);

    void onGroupClick(ColumnData data);

    void onResourceClick(ColumnData data);

    void onMoreClick(RecommendData data);
}
