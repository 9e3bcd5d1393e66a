/*
 * Sends a channel feed's requests to the same HomeApi endpoints as the main page, with channel and
 * type set per call. The follow-up of a page and the praise go through MainPageRepository, so both
 * feeds mark clicked items and praise the same way.
 */
package lib.common.app.study.home.mainpage.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.fanzhou.to.TData;

import base.study.common.net.LoadResult;
import io.reactivex.Completable;
import lib.common.app.home.mainpage.data.HomeApi;
import lib.common.app.home.mainpage.data.repository.MainPageRepository;

/** A channel's feed requests to the home service. */
public class RecommendRepository {
    private static final RecommendRepository INSTANCE = new RecommendRepository();

    public static RecommendRepository getInstance() {
        return INSTANCE;
    }

    /**
     * busType is sent as the endpoint's mode parameter.
     */
    public LiveData<LoadResult<RecommendResponse>> loadRecommend(String puid, int page, int busType, int index, int channel) {
        return HomeApi.get().recommend(puid, page, busType, index, channel);
    }

    public LiveData<LoadResult<RecommendResponse>> loadRecommendFollow(LoadResult<RecommendResponse> result) {
        // Delegating here means both feeds take their clicked marks from the same stored ids.
        return MainPageRepository.getInstance().loadRecommendResult(result);
    }

    public LiveData<LoadResult<RecommendResponse>> loadFilteredRecommend(String puid, int page, int channelId, String sort) {
        return HomeApi.get().filter(puid, page, channelId, sort);
    }

    public LiveData<LoadResult<ResponseData>> getReadStatus(String puid, int type, String id) {
        // Calls the same item endpoint as MainPageRepository.loadRecommendItem.
        return HomeApi.get().item(puid, type, id);
    }

    public LiveData<LoadResult<String>> reportView(String puid, String statId, int channelId) {
        // Unlike MainPageRepository.recordStat, the type is fixed at 1 and the channel comes from
        // the caller.
        return HomeApi.get().stat(puid, statId, 1, channelId);
    }

    public LiveData<LoadResult<String>> reportBatchView(String puid, String statIds, int channelId) {
        return HomeApi.get().stat(puid, statIds, 1, channelId);
    }

    public LiveData<LoadResult<ResponseData<RefreshData>>> getRefreshData(String puid) {
        return HomeApi.get().refreshData(puid);
    }

    public LiveData<LoadResult<TData<PraiseResult>>> getPraiseStatus(String cid, String puid) {
        // praise 0 only reads the state, the same as MainPageRepository.loadNotePraise.
        return HomeApi.get().notePraise(cid, puid, 0);
    }

    public Completable praise(Application app, PraiseItem item) {
        return MainPageRepository.getInstance().praise(app, item);
    }

    public Completable cancelPraise(Application app, String puid, long id) {
        // cancel 1 withdraws the praise. The call blocks the subscribing thread, and errors end
        // the Completable normally, as in praise.
        return Completable.fromAction(() -> HomeApi.get().praise(puid, id, 1).execute()).onErrorComplete();
    }
}
