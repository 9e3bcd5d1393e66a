/*
 * Declares the home service's endpoints for the client that ApiClient builds, plus three static
 * helpers that shape the LiveData those endpoints return. done drops loading states and forwards
 * only the first final result. accepted and once are built on done: accepted turns a ResponseData
 * reply into a yes/no, and once hands the final result to a callback a single time. Every endpoint
 * shares one client instance, which is reached through get() and created lazily in Holder.
 */
package lib.common.app.home.mainpage.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import java.util.List;

import base.study.common.net.ApiClient;
import base.study.common.net.LoadResult;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The home service: feed, ads, header config, study records, stats, praise, groups and subscriptions. */
public interface HomeApi {
    /**
     * The base address that every relative path below is resolved against by the client built in
     * Holder.
     */
    String HOST = "https://home.portal.example/";

    @GET("api/home/recommend")
    LiveData<LoadResult<RecommendResponse>> recommend(@Query("puid") String puid, @Query("page") int page,
            @Query("mode") int mode, @Query("index") int index, @Query("channel") int channel);

    @GET("api/home/recommend/filter")
    LiveData<LoadResult<RecommendResponse>> filter(@Query("puid") String puid, @Query("page") int page,
            @Query("channel") int channel, @Query("sort") String sort);

    @GET("api/home/recommend/refresh")
    LiveData<LoadResult<ResponseData<RefreshData>>> refreshData(@Query("puid") String puid);

    @GET("api/home/recommend/item")
    LiveData<LoadResult<ResponseData>> item(@Query("puid") String puid, @Query("type") int type, @Query("id") String id);

    /**
     * action and actionCall reach the same endpoint. The Call form is run with a blocking
     * execute() by callers such as MainPageRepository.dislike.
     */
    @POST("api/home/recommend/action")
    LiveData<LoadResult<ResponseData>> action(@Query("puid") String puid, @Query("action") int action, @Query("id") long id);

    @POST("api/home/recommend/action")
    retrofit2.Call<String> actionCall(@Query("puid") String puid, @Query("action") int action, @Query("id") long id);

    /**
     * statIds carries either one id or a batch in one string. Each repository fixes type or
     * channel for its own feed.
     */
    @POST("api/home/stat")
    LiveData<LoadResult<String>> stat(@Query("puid") String puid, @Query("statIds") String statIds,
            @Query("type") int type, @Query("channel") int channel);

    /**
     * The callers send cancel 0 to praise and cancel 1 to withdraw a praise.
     */
    @POST("api/home/praise")
    retrofit2.Call<String> praise(@Query("puid") String puid, @Query("id") long id, @Query("cancel") int cancel);

    /**
     * The repositories send praise 1 to praise a note and praise 0 to read its current praise
     * state.
     */
    @GET("api/home/note/praise")
    LiveData<LoadResult<TData<PraiseResult>>> notePraise(@Query("cid") String cid, @Query("puid") String puid, @Query("praise") int praise);

    @GET("api/home/ads")
    LiveData<LoadResult<RecommendAdsData>> ads();

    @GET("api/home/config")
    LiveData<LoadResult<MicroConfig>> config(@Query("puid") String puid);

    @GET("api/home/records")
    LiveData<LoadResult<List<ResourceLog>>> records(@Query("puid") String puid);

    @GET("api/home/records/status")
    LiveData<LoadResult<String>> recordStatus(@Query("puid") String puid, @Query("id") String id, @Query("type") int type);

    /**
     * ResourceTracker builds id as cataid and key joined by an underscore.
     */
    @POST("api/home/records/add")
    LiveData<LoadResult<ResponseData>> addRecord(@Query("puid") String puid, @Query("id") String id, @Query("cataid") String cataid,
            @Query("key") String key, @Query("title") String title, @Query("content") String content);

    @POST("api/home/records/delete")
    LiveData<LoadResult<ResponseData>> deleteRecord(@Query("puid") String puid, @Query("id") String id);

    @POST("api/home/records/top")
    LiveData<LoadResult<ResponseData>> topRecord(@Query("puid") String puid, @Query("id") String id, @Query("top") int top);

    @POST("api/home/records/sync")
    LiveData<LoadResult<String>> syncTop(@Query("puid") String puid, @Query("id") String id, @Query("top") int top);

    @POST("api/home/group/join")
    LiveData<LoadResult<ResponseData<String>>> joinGroup(@Query("puid") String puid, @Query("groupId") String groupId);

    @GET("api/home/groups")
    LiveData<LoadResult<List<Group>>> groups(@Query("puid") String puid);

    @POST("api/home/subscribe")
    LiveData<LoadResult<Result>> subscribe(@Query("puid") String puid, @Query("source") String source,
            @Query("key") String key, @Query("cancel") int cancel);

    @GET("api/home/subscribe/folders")
    LiveData<LoadResult<List<Resource>>> folders(@Query("puid") String puid);

    static HomeApi get() {
        return Holder.API;
    }

    /**
     * Because the client sits in a nested class, it is built only when get() first touches Holder.
     * Java's class initialisation makes that happen once.
     */
    class Holder {
        static final HomeApi API = ApiClient.builder(HOST).create(HomeApi.class);
    }

    /** A LiveData that gives only the final (not loading) result of a request. */
    static <T> LiveData<LoadResult<T>> done(LiveData<LoadResult<T>> source) {
        MediatorLiveData<LoadResult<T>> out = new MediatorLiveData<>();
        // Nulls and loading results are dropped. The first other result cuts the link to the
        // source, so any later emissions from it are ignored.
        out.addSource(source, r -> {
            if (r != null && !r.isLoading()) {
                out.removeSource(source);
                out.setValue(r);
            }
        });
        return out;
    }

    /** Whether the backend accepted the request: a final result whose ResponseData status is true. */
    static <T extends ResponseData> LiveData<Boolean> accepted(LiveData<LoadResult<T>> source) {
        MediatorLiveData<Boolean> out = new MediatorLiveData<>();
        // Because it reads through done, it never emits while loading. False means a failed
        // result, a missing body or a false status.
        out.addSource(done(source), r -> out.setValue(r.isSuccess() && r.data != null && r.data.isStatus()));
        return out;
    }

    /** Hands the final result of a request to the callback once (main thread). */
    static <T> void once(LiveData<LoadResult<T>> source, Observer<LoadResult<T>> callback) {
        LiveData<LoadResult<T>> d = done(source);
        // observeForever needs no lifecycle owner but must be called on the main thread. The
        // observer is taken off after the first final result, so the callback fires once.
        d.observeForever(new Observer<LoadResult<T>>() {
            @Override
            public void onChanged(LoadResult<T> r) {
                // The observer is removed before the callback runs, so it is already detached even
                // if the callback throws.
                d.removeObserver(this);
                callback.onChanged(r);
            }
        });
    }
}
