/*
 * Backs the home page: it loads the recommendation feed page by page through MainPageRepository,
 * loads ads and local resource logs, and publishes each result through a MediatorLiveData that
 * fragments observe. Feed paging state lives in fields, and the last loaded page is also stored in
 * SharedPreferences under keys prefixed with the account puid. Either restoreLoadPage or
 * checkRefresh decides whether paging restarts at 0 or resumes from the stored page, and
 * loadRecommend then requests the page after mLastLoadPage. Exposure statistics are reported in
 * batches and deduplicated against the previous batch. Opening a resource routes app entries to a
 * download task or a redirect screen, and drops blocked web URLs.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.client.common.base.BaseFragment;
import app.core.base.log.Logger;
import base.study.common.net.LoadResult;
import base.study.mobile.prefs.SpUtils;
import lib.common.base.util.UrlUtils;
import lib.common.app.home.mainpage.ads.AdsCache;
import lib.common.app.home.mainpage.data.repository.MainPageRepository;
import lib.common.app.home.mainpage.data.cache.RecommendCache;
import lib.common.app.home.log.repository.LogRepository;
import lib.common.app.download.DownloadManager;
import lib.common.app.download.db.DownloadDao;
import lib.common.app.tracker.ResourceTracker;
import lib.common.app.resource.ResourceOpener;
import app.common.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页数据加载统一的ViewModel
 */
public class MainPageViewModel extends AndroidViewModel {
    /**
     * Preference file name; the key constants below are suffixes appended to the current puid, so
     * each account keeps its own time, tag and page.
     */
    public static final String sp_key = "sp_mainpage";
    public static final String key_mp_last_load_time = "_mainpage_last_loadtime";
    public static final String key_mp_last_load_tag = "_mainpage_last_loadTag";
    public static final String key_mp_last_load_page = "_mainpage_last_loadpage";

    /**
     * Each load method attaches a source to one of these mediators and detaches it at the first
     * non-loading result, so each call delivers at most one value.
     */
    public MediatorLiveData<List<ResourceLog>> observableUploadLogs;
    public MediatorLiveData<RecommendResponse> observableRecommendItems; // 推荐数据
    public MediatorLiveData<RecommendAdsData> observableAds; //广告数据

    /**
     * Last ads loaded successfully; a failed load keeps the previous value.
     */
    public RecommendAdsData mAds; // 广告

    public boolean isRefresh; // 是否是刷新
    public DownloadDao downloadDao;
    public ResourceOpener resourceOpener;
    public RecommendCache recommendCache;

    // 推荐服务分页加载数据相关
    public int mLastLoadPage; // 最后已加载页
    /**
     * Offset that a refresh continues from: loadRecommend starts the next refresh at
     * mLastPageIndex + 1.
     */
    public int mLastPageIndex; // 最后已加载页条目索引
    /**
     * Stays 0 until the first successful load; while it is 0, the last-page guard in loadRecommend
     * is skipped, and isLastPage returns true for any non-negative page.
     */
    public int mTotalPage; // 总页数

    /**
     * Holds only the latest batch passed to recordNewStatIds; recordNewStatIds skips items already
     * in it, and trimSubmitList shrinks it.
     */
    public List<RecommendData> mHitsSubmitList = new ArrayList<>(); // 每次上报的推荐项
    /**
     * Set when a feed request is sent and cleared at its first non-loading result; an early return
     * for the last page leaves it untouched.
     */
    public boolean loading; // 推荐请求进行中

    public MainPageViewModel(@NonNull Application application) {
        super(application);

        observableUploadLogs = new MediatorLiveData<>();
        observableRecommendItems = new MediatorLiveData<>();
        observableAds = new MediatorLiveData<>();

        downloadDao = DownloadDao.getInstance(application);
        resourceOpener = new ResourceOpener();
        resourceOpener.setMode(1);
        recommendCache = new RecommendCache();
    }

    /**
     * Persists only mLastLoadPage; mLastPageIndex and mTotalPage are kept in memory only.
     */
    private void saveRecommendData() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SpUtils.put(getApplication().getApplicationContext(), sp_key,
                puid + key_mp_last_load_page, mLastLoadPage);
    }

    /**
     * 喜欢
     *
     * @param recommendData
     */
    public void like(@NonNull RecommendData recommendData) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        PraiseItem data = new PraiseItem();
        data.setRecommendId(recommendData.getId());
        data.setPuid(puid);
        // Fire-and-forget on the io scheduler; neither the result nor an error reaches the caller.
        MainPageRepository.getInstance().praise(getApplication(), data)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * 拉取广告
     */
    public void loadAds() {
        AdsCache adsCache = AdsCache.getInstance();
        LiveData<LoadResult<RecommendAdsData>> adsLiveData = adsCache.loadAds();
        observableAds.addSource(adsLiveData, new Observer<LoadResult<RecommendAdsData>>() {          // 包含 错误,无网络等状态的异同处理
            @Override
            public void onChanged(@Nullable LoadResult<RecommendAdsData> recommendAdsDataApiResult) {
                // Loading emissions are skipped so that the source stays attached until the final
                // result arrives.
                if (recommendAdsDataApiResult.isLoading()) {
                    return;
                }

                // Detaching here means later emissions from the ads LiveData are ignored; on
                // failure, observers receive nothing.
                observableAds.removeSource(adsLiveData);
                if (recommendAdsDataApiResult.isSuccess() &&
                        recommendAdsDataApiResult.data != null) { // 成功
                    RecommendAdsData ads = recommendAdsDataApiResult.data;
                    mAds = ads;
                    observableAds.setValue(ads);
                }
            }
        });
    }

    /**
     * 监听广告
     */
    public LiveData<RecommendAdsData> observeAds() {
        return observableAds;
    }

    /**
     * 拉取本地日志
     */
    public void loadLogs() {
        LiveData<List<ResourceLog>> logsLiveData = LogRepository.getInstance().loadLogs(getApplication());
        observableUploadLogs.addSource(logsLiveData, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
                // The first emission is taken as the result, even if it is null.
                observableUploadLogs.removeSource(logsLiveData);
                observableUploadLogs.setValue(resourceLogs);
            }
        });

    }

    /**
     * 检测单个日志状态
     */
    public LiveData<Boolean> getLogStatus(ResourceLog log, int resType) {
        return LogRepository.getInstance().getLogStatusWithApp(getApplication(), log, resType);
    }

    public LiveData<LoadResult<String>> fetchLogStatus(ResourceLog log, int resType) {
        return LogRepository.getInstance().getLogStatus(log, resType);
    }

    public LiveData<Boolean> updateLog(ResourceLog log) {
        return LogRepository.getInstance().updateLog(getApplication(), log);
    }

    public LiveData<List<ResourceLog>> observeUploadLogs() {
        return observableUploadLogs;
    }

    public int getLastLoadPage() {
        // Reads the stored page rather than the in-memory mLastLoadPage.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return getSavedLoadPage(puid);
    }


    /**
     * 是否是最后一页
     * 如果不是最后一页, 那么加载更多
     */
    public boolean isLastPage() {
        return mLastLoadPage >= mTotalPage;
    }

    /**
     * 是否是刷新
     * 刷新title 跟 index一般都从0开始
     */
    public boolean getIsRefresh() {
        return isRefresh;
    }


    /**
     * 判定今天是否已加载过
     *
     * @return
     */
    public boolean getIsFirstToday() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        long lastLoadTime = SpUtils.get(getApplication().getApplicationContext(), sp_key,
                puid + key_mp_last_load_time, 0L);
        // No stored time (0) counts as not loaded today.
        if (lastLoadTime == 0) {
            return false;
        }
        long currentLoadTime = System.currentTimeMillis();

        Date lastLoadDate = new Date(lastLoadTime);
        Date currentLoadDate = new Date(currentLoadTime);

        // Compares calendar days in the default time zone: a stored time at 23:59 and now at 00:01
        // the next day give different yyyyMMdd strings, so the result is false. True therefore
        // means the last load was today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(lastLoadDate).equals(sdf.format(currentLoadDate)); // 是今天
    }

    public LiveData<LoadResult<ResponseData<RefreshData>>> checkNeedRefresh() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return MainPageRepository.getInstance().loadRefreshData(puid);
    }

    /**
     * 今天未加载过时从第0页开始并记录加载时间, 否则恢复已保存的页码
     */
    public void restoreLoadPage() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The stored page is read before getIsFirstToday; the page is used only when the last load
        // was today.
        int savedPage = SpUtils.get(getApplication().getApplicationContext(), sp_key,
                puid + key_mp_last_load_page, 0);
        boolean loadedToday = getIsFirstToday();
        mLastLoadPage = !loadedToday ? 0 : savedPage;
        // On the first load of a day, today's time is stamped and page 0 is stored, so later calls
        // the same day resume from saved progress.
        if (!loadedToday) {
            long currentLoadTime = System.currentTimeMillis();
            SpUtils.put(getApplication().getApplicationContext(), sp_key,
                    puid + key_mp_last_load_time, currentLoadTime);
            saveRecommendData();
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }


    /**
     * The recommendation id is sent as a string.
     */
    public LiveData<LoadResult<ResponseData>> loadRecommendItem(int index, RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return MainPageRepository.getInstance().loadRecommendItem(puid, index, data.getId() + "");
    }

    public LiveData<LoadResult<String>> recordStatId(RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return MainPageRepository.getInstance().recordStat(puid, data.getStatId(), 1);
    }

    public LiveData<LoadResult<String>> recordStatIds(List<RecommendData> data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Joins the statIds with commas and removes the trailing comma: ids 11 and 12 give
        // "11,12".
        String statIds = "";

        Iterator<RecommendData> iterator = data.iterator();
        while (iterator.hasNext()) {
            statIds += iterator.next().getStatId() + ",";
        }

        if (statIds.length() > 0) {
            statIds = statIds.substring(0, statIds.length() - 1);
            return MainPageRepository.getInstance().recordStats(puid, statIds, 1);
        } else {
            // With an empty list, nothing is sent, and the returned LiveData never emits, so
            // observers are not called.
            return new MutableLiveData<>();
        }
    }

    public LiveData<LoadResult<TData<PraiseResult>>> praiseNote(ResNote resNote) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return MainPageRepository.getInstance().praiseNote(resNote.getCid(), puid);
    }


    /**
     * 不喜欢
     *
     * @param recommendData
     */
    public void dislike(RecommendData recommendData) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MainPageRepository.getInstance().dislike(getApplication(), puid, recommendData.getId())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    public void loadRecommend(boolean refresh, boolean checkLastPage) {
        isRefresh = refresh;
        // Both modes request the next page; they differ only in the item index.
        int mode = refresh ? 0 : 1; // 0 刷新, 1 加载更多
        int currentLoadPage = mLastLoadPage + 1; // 相当于每页递增
        // Example: with mLastLoadPage 2 and mLastPageIndex 3, a refresh requests page 3, mode 0,
        // index 4, while load-more requests page 3, mode 1, index 1.
        int index = refresh ? mLastPageIndex + 1 : 1; // 刷新从offset的下一个条目开始

        Logger.log("mainpage", "page: " + currentLoadPage + "      index: " + index);


        // With mTotalPage 5 and mLastLoadPage 5, page 6 would be requested, so the call returns
        // without any request.
        if (checkLastPage && mTotalPage > 0 && currentLoadPage > mTotalPage) {  // 最后一页
            return;
        }

        loading = true;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<LoadResult<RecommendResponse>> liveData =
                MainPageRepository.getInstance().loadRecommend(puid, currentLoadPage, mode, index, 1);

        // Failed or status-false responses are re-wrapped so the observer below sees them
        // unchanged; successful ones go through loadRecommendResult as a second stage before
        // reaching the mediator.
        LiveData<LoadResult<RecommendResponse>> switchOnLiveDat = Transformations.switchMap(liveData,
                recommendResponseApiResult -> {
                    if (!(recommendResponseApiResult.isSuccess() && recommendResponseApiResult.data != null && recommendResponseApiResult.data.isStatus())) {  // 错误,无网络等状态的异同处理
                        MutableLiveData<LoadResult<RecommendResponse>> mutableLiveData = new MutableLiveData<>();
                        mutableLiveData.postValue(recommendResponseApiResult);
                        return mutableLiveData;
                    }
                    return MainPageRepository.getInstance().loadRecommendResult(recommendResponseApiResult);
                });

        observableRecommendItems.addSource(switchOnLiveDat, new Observer<LoadResult<RecommendResponse>>() {
            @Override
            public void onChanged(@Nullable LoadResult<RecommendResponse> recommendResponseApiResult) {

                // Loading emissions are ignored so that the source stays attached until the final
                // result.
                if (recommendResponseApiResult.isLoading()) {
                    return;
                }
                observableRecommendItems.removeSource(switchOnLiveDat);
                loading = false;

                // Paging counters change only on success; after a failure they stay as they were,
                // so the next call asks for the same page and index again.
                if (recommendResponseApiResult.isSuccess() &&
                        recommendResponseApiResult.data != null &&
                        recommendResponseApiResult.data.isStatus()) { // 成功

                    // 更新页码与当前页条目索引
                    mLastLoadPage = currentLoadPage;
                    mLastPageIndex = index;
                    mTotalPage = recommendResponseApiResult.data.getTotalPage();

                    observableRecommendItems.setValue(recommendResponseApiResult.data);
                    saveRecommendData();
                } else {
                    // Null is how observers of observeRecommend learn that the load failed.
                    observableRecommendItems.setValue(null);
                }
            }
        });
    }

    /**
     * 只保留仍在指定范围内的已上报推荐项
     */
    public void trimSubmitList(int start, int end) {
        // Keeps only submitted items still among the RESOURCE items at cache positions start..end
        // (matched with equals); if that window has no such items, the whole list is cleared.
        List<RecommendData> submitList = mHitsSubmitList;
        if (submitList != null && !submitList.isEmpty()) {
            List<RecommendData> visibleList = getResourceItems(start, end);
            if (visibleList != null && !visibleList.isEmpty()) {
                Iterator<RecommendData> iterator = mHitsSubmitList.listIterator();
                while (iterator.hasNext()) {
                    if (!visibleList.contains(iterator.next())) {
                        iterator.remove();
                    }
                }
                return;
            }
            mHitsSubmitList.clear();
        }
    }

    /**
     * 监听
     */
    public LiveData<RecommendResponse> observeRecommend() {
        return observableRecommendItems;
    }

    public List<RecommendData> getResourceItems(int start, int end) {
        List<RecommendData> list = new ArrayList<>();
        // Both bounds are inclusive and a negative start is clamped: start -2, end 1 reads
        // positions 0 and 1; end below start gives an empty list.
        if (start < 0) start = 0;
        if (end < start) return list;

        for (int i = start; i <= end; i++) {
            Object obj = getRecommendCache().getItem(i);
            if (obj != null && obj instanceof RecommendData) {
                RecommendData dt = (RecommendData) obj;
                // Only items whose data type is RESOURCE are returned; other cached entries are
                // skipped.
                if ("RESOURCE".equals(dt.getDataType()))
                    list.add(dt);
            }
        }
        return list;
    }

    /**
     * Both lists are modified. Everything in pendingReadList is moved out first, then modelList
     * items shown for at least 1000 ms are moved too.
     */
    public List<RecommendData> collectExposedItems(List<RecommendData> modelList, List<RecommendData> pendingReadList) {
        List<RecommendData> resList = new ArrayList<>();
        resList.addAll(pendingReadList);
        pendingReadList.clear();
        // 取出停留时间超过1秒的已曝光项
        long currentTime = System.currentTimeMillis();
        Iterator<RecommendData> listIterator = modelList.listIterator();
        while (listIterator.hasNext()) {
            RecommendData dt = listIterator.next();
            // Example: with tag 10000, the item stays in modelList at time 10999 (999 ms) and is
            // collected at 11000, where its tag is reset to 0.
            if (dt.getTimeTag() > 0 && currentTime - dt.getTimeTag() >= 1000) {
                resList.add(dt);
                dt.setTimeTag(0);
                listIterator.remove();
            }
        }
        return resList;
    }

    /**
     * 只上报上次提交列表中没有的推荐项的statId
     *
     * @param recommends
     * @return
     */
    public LiveData<LoadResult<String>> recordNewStatIds(List<RecommendData> recommends) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String statIdStr = "";
        // 只对新内容推荐作统计
        Iterator<RecommendData> itr = recommends.iterator();
        while (itr.hasNext()) {
            RecommendData dt = itr.next();
            boolean alreadySubmitted = false;
            // Items are matched by id. Example: history {A,B} and input {B,C} report only C's
            // statId.
            for (RecommendData hist : mHitsSubmitList) {
                if (dt.getId() == hist.getId()) {
                    alreadySubmitted = true;
                    break;
                }
            }
            if (alreadySubmitted) continue;
            statIdStr += dt.getStatId() + ",";
        }

        // The history is replaced by the whole input, including items just skipped, so it reflects
        // only the latest batch.
        mHitsSubmitList.clear();
        mHitsSubmitList.addAll(recommends);

        if (statIdStr.length() > 0) {
            statIdStr = statIdStr.substring(0, statIdStr.length() - 1);
            return MainPageRepository.getInstance().recordStats(puid, statIdStr, 1);
        } else {
            return new MutableLiveData<>();
        }
    }

    /**
     * 任务时间戳与本地记录不同时返回true, 页码归零并记录新时间戳; 否则恢复已保存的页码并返回false
     *
     * @param refreshData
     * @return
     */
    public boolean checkRefresh(RefreshData refreshData) {
        // Null data changes no paging state.
        if (refreshData == null) return false;

        long currentTag = refreshData.getTaskTimestamp();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        int savedPage = getSavedLoadPage(puid);
        // This local flag is separate from the isRefresh field, which stays unchanged. Stored tag
        // defaults to 0, so the first nonzero task timestamp for an account counts as a change.
        boolean isRefresh = currentTag != SpUtils.get(getApplication().getApplicationContext(), sp_key,
                puid + key_mp_last_load_tag, 0L);

        // On a changed tag, paging restarts at 0, and the new tag and page 0 are stored; otherwise
        // the stored page is resumed.
        mLastLoadPage = isRefresh ? 0 : savedPage;
        if (isRefresh) {
            SpUtils.put(getApplication().getApplicationContext(), sp_key, puid + key_mp_last_load_tag, currentTag);
            saveRecommendData();
        }
        return isRefresh;
    }

    public void openResource(BaseFragment fragment, Resource resource) {
        if (null == resource) return;

        // 下载任务 打开
        if (Objects.equals(ResourceClassBridge.CATA_APP, resource.getCataid())) {
            DownloadTask task = findDownloadTask(resource);
            if (null != task) {
                DownloadManager.getInstance().start(fragment.getActivity(), task, downloadDao);
                ResourceTracker.getInstance().record(fragment.getActivity(), task);
            } else {
                Object obj = ResourceClassBridge.toAppInfo(resource);
                if (obj instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) obj;
                    Intent intent = new Intent(fragment.getActivity(), SubjectRedirectActivity.class);
                    Bundle pars = new Bundle();
                    // The AppInfo is passed in a nested Bundle under "args", inside which it uses
                    // the key "appInfo".
                    pars.putParcelable("appInfo", appInfo);
                    intent.putExtra("args", pars);
                    fragment.getActivity().startActivity(intent);
                    ResourceTracker.getInstance().record(fragment.getActivity(), resource);
                }
            }
            return;
        }
        // 过滤黑名单网址
        if (Objects.equals(resource.getCataid(), ResourceClassBridge.CATA_WEB)) {
            Object webResObj = ResourceClassBridge.toResWeb(resource);
            if (webResObj instanceof ResWeb) {
                // A blocked web URL is dropped silently; the caller gets no feedback.
                if (UrlUtils.isBlockedUrl(((ResWeb) webResObj).getResUrl())) {
                    return;
                }
            }
        }
        resourceOpener.open(fragment.getActivity(), fragment, resource);
    }

    private DownloadTask findDownloadTask(Resource res) {
        // The task id comes from the "key" field of the JSON content: "app_123" gives "123", "abc"
        // gives "abc", and "a_b_c" gives "b".
        String text = res.getContent();
        if (!StringUtils.isEmpty(text)) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                String key = jsonObject.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String[] fields = key.split("_");
                    String id = fields.length > 1 ? fields[1] : fields[0];
                    return downloadDao.getTask(id);
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and treated as having no task, so an app resource falls
                // back to the redirect screen.
                e.printStackTrace();
            }
        }
        return null;
    }


    public LiveData<LoadResult<TData<PraiseResult>>> loadNotePraise(ResNote resNote) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return MainPageRepository.getInstance().loadNotePraise(resNote.getCid(), puid);
    }

    public RecommendAdsData getAds() {
        return mAds;
    }

    public RecommendCache getRecommendCache() {
        return recommendCache;
    }

    /**
     * Returns 0 when nothing is stored for this puid.
     */
    public int getSavedLoadPage(String puid) {
        return SpUtils.get(getApplication().getApplicationContext(), sp_key,
                puid + key_mp_last_load_page, 0);
    }

    /** Whether a recommendation page is being requested. */
    public boolean isLoading() {
        return loading;
    }

    /** The next loadRecommend asks for the first page again. */
    public void resetPage() {
        // mTotalPage and the stored page are left alone; the stored page changes at the next
        // successful load.
        mLastLoadPage = 0;
        mLastPageIndex = 0;
    }

    /** Reloads what the page keeps besides the feed: the ads (search box). */
    public void reloadCachedData() {
        // Each call attaches another ads source; an earlier one is detached only when its own
        // final result arrives.
        loadAds();
    }

    public LiveData<Boolean> deleteRecord(ResourceLog log) {
        return LogRepository.getInstance().deleteLog(log);
    }

    public LiveData<Boolean> setTopSign(ResourceLog log, int topSign) {
        return LogRepository.getInstance().setTopSign(log, topSign);
    }

    public LiveData<LoadResult<String>> syncTopSign(ResourceLog log, int topSign) {
        return LogRepository.getInstance().syncTopSign(log, topSign);
    }

    /** Sends a more-menu action (HomePagePopupMenu.ACTION_*) on the recommendation. */
    public LiveData<LoadResult<ResponseData>> sendRecommendAction(int action, RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return MainPageRepository.getInstance().sendRecommendAction(puid, action, data.getId());
    }
}
