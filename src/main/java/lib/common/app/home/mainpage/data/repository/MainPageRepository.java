/*
 * Sends the main page's feed, stat, action and praise requests through the shared HomeApi client,
 * mostly returning its LiveData unchanged. After a page loads, loadRecommendResult sets clicked
 * marks on it from RecommendCache's stored ids. praise and dislike instead wrap blocking calls in
 * Completables whose errors are swallowed.
 */
package lib.common.app.home.mainpage.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.fanzhou.to.TData;

import base.study.common.net.LoadResult;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import lib.common.app.home.mainpage.data.HomeApi;
import lib.common.app.home.mainpage.data.cache.RecommendCache;

/** The home feed's requests to the home service. */
public class MainPageRepository {
    private static final MainPageRepository INSTANCE = new MainPageRepository();

    public static MainPageRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<LoadResult<RecommendResponse>> loadRecommend(String puid, int page, int mode, int index, int channel) {
        return HomeApi.get().recommend(puid, page, mode, index, channel);
    }

    /** The follow-up of a loaded page: marks the items the user already opened, off the main thread. */
    public LiveData<LoadResult<RecommendResponse>> loadRecommendResult(LoadResult<RecommendResponse> result) {
        MutableLiveData<LoadResult<RecommendResponse>> out = new MutableLiveData<>();
        // Runs on the RxJava io scheduler because wasClicked reads SharedPreferences for every
        // item. Items are marked in place, so the delivered result is the same object that was
        // passed in.
        Schedulers.io().scheduleDirect(() -> {
            if (result.data != null && result.data.getData() != null) {
                for (RecommendData item : result.data.getData()) {
                    if (RecommendCache.wasClicked(item.getId())) item.setClicked(true);
                }
            }
            // postValue delivers on the main thread. The result is posted even when the body or
            // its list is null.
            out.postValue(result);
        });
        return out;
    }

    public LiveData<LoadResult<ResponseData<RefreshData>>> loadRefreshData(String puid) {
        return HomeApi.get().refreshData(puid);
    }

    public LiveData<LoadResult<ResponseData>> loadRecommendItem(String puid, int index, String id) {
        return HomeApi.get().item(puid, index, id);
    }

    public LiveData<LoadResult<ResponseData>> sendRecommendAction(String puid, int action, long id) {
        return HomeApi.get().action(puid, action, id);
    }

    public LiveData<LoadResult<String>> recordStat(String puid, String statId, int type) {
        // The channel is fixed at 1. recordStat and recordStats differ only in how many ids the
        // string carries.
        return HomeApi.get().stat(puid, statId, type, 1);
    }

    public LiveData<LoadResult<String>> recordStats(String puid, String statIds, int type) {
        return HomeApi.get().stat(puid, statIds, type, 1);
    }

    public Completable praise(Context context, PraiseItem item) {
        // execute() blocks the subscribing thread. onErrorComplete turns any failure into normal
        // completion, so a caller cannot tell a failed praise from one that was sent.
        return Completable.fromAction(() -> HomeApi.get().praise(item.getPuid(), item.getRecommendId(), 0).execute()).onErrorComplete();
    }

    /** "Not interested": the same as the more-menu's first action. */
    public Completable dislike(Context context, String puid, long id) {
        // Sends action 1 through the blocking call, and failures are swallowed the same way as in
        // praise.
        return Completable.fromAction(() -> HomeApi.get().actionCall(puid, 1, id).execute()).onErrorComplete();
    }

    public LiveData<LoadResult<TData<PraiseResult>>> praiseNote(String cid, String puid) {
        // praise 1 sends the praise, while loadNotePraise's 0 only reads the state.
        return HomeApi.get().notePraise(cid, puid, 1);
    }

    public LiveData<LoadResult<TData<PraiseResult>>> loadNotePraise(String cid, String puid) {
        return HomeApi.get().notePraise(cid, puid, 0);
    }
}
