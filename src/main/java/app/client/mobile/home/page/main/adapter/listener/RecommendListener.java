/*
 * Receives a recommendation card's interactions. RecommendAdapter calls the creator, source, dial
 * and more-menu methods, and the creator click also gets the row position.
 */
package app.client.mobile.home.page.main.adapter.listener;

import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

/** A recommendation card's parts. */
public interface RecommendListener {
    void onCreatorClick(RecommendData data, int position);

    void onSkip(RecommendData data);

    void onDislike(RecommendData data);

    void onFeedback(RecommendData data);

    void onMoreMenuClick(View anchor, RecommendData data);

    void onSourceClick(RecommendData data);

    void onDialClick(String num);
}
