/*
 * Loads the home ads settings through HomeApi.done, so only the request's final result is handled,
 * and keeps each good response as JSON in a private SharedPreferences file. The returned LiveData
 * first holds a loading result. When the request ends, a success with data is saved and passed on.
 * A failure, or a success without data, is replaced by the last saved copy if there is one;
 * otherwise it is passed on unchanged.
 */
package lib.common.app.home.mainpage.ads;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.google.gson.Gson;

import app.client.common.base.BaseApplication;
import base.study.common.net.LoadResult;
import lib.common.app.home.mainpage.data.HomeApi;

/** The home ads settings: fetched from the home service and kept on the device for when it fails. */
public class AdsCache {
    private static final AdsCache INSTANCE = new AdsCache();

    public static AdsCache getInstance() {
        return INSTANCE;
    }

    public LiveData<LoadResult<RecommendAdsData>> loadAds() {
        SharedPreferences sp = BaseApplication.getInstance().getContext().getSharedPreferences("sp_home_ads", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        LiveData<LoadResult<RecommendAdsData>> source = HomeApi.done(HomeApi.get().ads());
        MediatorLiveData<LoadResult<RecommendAdsData>> out = new MediatorLiveData<>();
        // Observers see loading straight away, because done never emits the request's own loading
        // state.
        out.setValue(LoadResult.loading());
        out.addSource(source, r -> {
            // Removing the source at once makes the handler run only one time per loadAds call.
            out.removeSource(source);
            if (r.isSuccess() && r.data != null) {
                sp.edit().putString("ads", gson.toJson(r.data)).apply();
            } else if (sp.contains("ads")) {
                r = LoadResult.success(gson.fromJson(sp.getString("ads", null), RecommendAdsData.class));
            }
            out.setValue(r);
        });
        return out;
    }
}
