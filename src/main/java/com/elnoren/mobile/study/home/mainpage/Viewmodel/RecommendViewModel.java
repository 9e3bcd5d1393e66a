/*
 * Holds the state of a paged recommendation feed and the actions taken on its items. loadRecommend
 * and loadFilteredPage each ask the repository for a page, chain a follow-up request onto a
 * successful response with switchMap, and route the final result into the shared recommendResult
 * mediator. Each load detaches its source as soon as a non-loading result arrives. currentPage,
 * pageIndex and totalPage change only on success, and a failed load emits null. For the unfiltered
 * feed, the reached page is stored in shared preferences, keyed by account puid and channel, so
 * restoreLastLoadPage can resume from it. The remaining methods open resources, report views and
 * send praise calls through the same repository.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.common.util.StringUtils;
import lib.common.app.download.DownloadOpener;
import lib.common.app.download.helper.DownloadHelper;
import lib.common.app.recent.RecentUseRecorder;
import lib.common.app.resource.ResourceOpener;
import lib.common.app.study.home.mainpage.helper.RecordHelper;
import lib.common.app.study.home.mainpage.repository.RecommendRepository;
import base.study.common.net.LoadResult;
import app.core.base.log.Logger;
import lib.common.core.ui.ViewController;
import base.study.mobile.prefs.SpUtils;
import lib.common.core.util.UrlInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendViewModel extends AndroidViewModel {

    /**
     * Output shared by both load paths. Each load adds a temporary source that is removed after
     * its first settled result, so observers get one value per load, or null when the load fails.
     */
    public MediatorLiveData<RecommendResponse> recommendResult = new MediatorLiveData<>();

    public DownloadHelper downloadHelper;
    public ResourceOpener resourceOpener;
    public RecordHelper recordHelper;
    public ChannelItem channelItem;
    public ChannelSortType sortType; //当前排序规则
    /**
     * currentPage is the last page loaded successfully and is 0 before any load. totalPage comes
     * from the last successful response and stays 0 until then, which turns off the end-of-list
     * checks.
     */
    public int currentPage, totalPage;
    /**
     * The index sent with the last successful filtered request in loadRecommend; the next filtered
     * call sends pageIndex + 1.
     */
    public int pageIndex;
    public boolean filtering;

    public RecommendViewModel(@NonNull Application application) {
        super(application);
        downloadHelper = DownloadHelper.getInstance(application);
        resourceOpener = new ResourceOpener();
        resourceOpener.setSourceType(1);
        recordHelper = new RecordHelper();
    }


    public static final String LAST_LOAD_PAGE_SUFFIX = "_mainpage_last_loadpage"; //推荐列表当前加载到的页码的SP 键的后缀
    /**
     * Builds the key as "<puid>_<channelId>" plus LAST_LOAD_PAGE_SUFFIX, using channel 1 when none
     * is set. For example, puid 42 on channel 7 gives "42_7_mainpage_last_loadpage", which is
     * stored under "sp_mainpage_page".
     */
    private void saveLastLoadPage() {
        String suffix = AccountManager.getInstance().getAccount().getPuid() + "_";

        int channelId = 1;
        if (channelItem != null) {
            channelId = channelItem.getId();
        }
        suffix = suffix + channelId + LAST_LOAD_PAGE_SUFFIX;
        SpUtils.putInt(getApplication().getApplicationContext(), "sp_mainpage_page", suffix, currentPage);
    }

    /**
     * Uses the same key scheme as saveLastLoadPage, for the given puid and the current channel,
     * and returns 0 when nothing was stored.
     */
    public int getLastLoadPage(String puid) {
        int lastPage = 0;
        String suffix = puid + "_";

        int channelId = 1;
        if (channelItem != null) {
            channelId = channelItem.getId();
        }
        suffix = suffix + channelId + LAST_LOAD_PAGE_SUFFIX;
        lastPage = SpUtils.getInt(getApplication().getApplicationContext(), "sp_mainpage_page", suffix, 0);
        return lastPage;
    }

    /**
     * The key depends on the current channel, so setChannelItem must run first or channel 1 is
     * read.
     */
    public void restoreLastLoadPage() {
        currentPage = getLastLoadPage(AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * A filtered or load-more call requests currentPage + 1, and a first load (currentPage 0)
     * requests page 1. Any other call reloads currentPage. For example, after restoreLastLoadPage
     * sets 3, a plain refresh asks for page 3 again.
     */
    public void loadRecommend(boolean isFilter, boolean isLoadMore) {
        filtering = isFilter;
        int busType = isFilter ? 0 : 1;
        int page = currentPage;
        if (isFilter) {
            page++;
        } else if (isLoadMore || page == 0) {
            page++;
        }
        int index = 1;
        if (isFilter) {
            index = pageIndex;
            index++;
        }
        int channel = channelItem == null ? 1 : channelItem.getId();
        Logger.log("mainpage", "page: " + page + "      index: " + index + "   channel:" + channel);
        // Stops a load-more past the last page, leaving recommendResult untouched. With totalPage
        // 4 and currentPage 4, page 5 returns here. The check is skipped while totalPage is still
        // 0.
        if (isLoadMore && totalPage > 0 && page > totalPage) {
            return;
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<LoadResult<RecommendResponse>> resultLiveData = RecommendRepository.getInstance()
                .loadRecommend(puid, page, busType, index, channel);

        // Only a successful response whose status is true goes to loadRecommendFollow for its
        // follow-up request. Any other result is wrapped in a new LiveData, so the mediator still
        // receives it.
        LiveData<LoadResult<RecommendResponse>> switchMap = Transformations.switchMap(resultLiveData, result -> {
            if (result.isSuccess() && result.data != null && result.data.isStatus()) {
                return RecommendRepository.getInstance().loadRecommendFollow(result);
            }
            MutableLiveData<LoadResult<RecommendResponse>> mutableLiveData = new MutableLiveData<>();
            mutableLiveData.postValue(result);
            return mutableLiveData;
        });
        // Effectively final copies for the lambda, so the state is committed only when this
        // request succeeds.
        int loadPage = page;
        int loadIndex = index;
        recommendResult.addSource(switchMap, result -> {
            if (result.isLoading()) {
                return;
            }
            // Detaching here means later emissions from this request no longer reach
            // recommendResult.
            recommendResult.removeSource(switchMap);
            if (result.isSuccess() && result.data != null && result.data.isStatus()) {
                currentPage = loadPage;
                pageIndex = loadIndex;
                totalPage = result.data.getTotalPage();
                recommendResult.setValue(result.data);
                // Runs after currentPage is updated, so the stored page is the one just loaded.
                saveLastLoadPage();
                return;
            }
            recommendResult.setValue(null);
        });
    }

    /**
     * Differs from loadRecommend: filtering takes isLoadMore, a refresh always asks for page 1,
     * pageIndex is not used, and the reached page is not saved.
     */
    public void loadFilteredPage(boolean isLoadMore) {
        filtering = isLoadMore;
        int page = 1;
        if (isLoadMore) page = 1 + currentPage;
        Logger.log("mainpage filter", "page: " + page + "      index: ");
        if (totalPage > 0 && page > totalPage) {
            return;
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        // With no channel set, nothing is requested and recommendResult keeps its value.
        if (channelItem == null) {
            return;
        }
        // -100 channels load the content of their parent channel
        int channelId = channelItem.getId() == -100 ?
                channelItem.getParentId() : channelItem.getId();
        // "default" is sent when no sort type is set.
        String sort = "default";
        if (sortType != null) {
            sort = sortType.getSort();
        }
        LiveData<LoadResult<RecommendResponse>> resultLiveData = RecommendRepository.getInstance()
                .loadFilteredRecommend(puid, page, channelId, sort);

        LiveData<LoadResult<RecommendResponse>> switchMap = Transformations.switchMap(resultLiveData, result -> {
            if (result.isSuccess() && result.data != null && result.data.isStatus()) {
                return RecommendRepository.getInstance().loadRecommendFollow(result);
            }
            MutableLiveData<LoadResult<RecommendResponse>> mutableLiveData = new MutableLiveData<>();
            mutableLiveData.postValue(result);
            return mutableLiveData;
        });
        // Shadows the field. It is copied into this.currentPage only on success.
        int currentPage = page;
        recommendResult.addSource(switchMap, result -> {
            if (result.isLoading()) {
                return;
            }
            recommendResult.removeSource(switchMap);
            if (result.isSuccess() && result.data != null && result.data.isStatus()) {
                this.currentPage = currentPage;
                totalPage = result.data.getTotalPage();
                recommendResult.setValue(result.data);
                return;
            }
            recommendResult.setValue(null);
        });
    }

    public void setSortType(ChannelSortType sortType) {
        this.sortType = sortType;
    }

    public void setChannelItem(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    public ChannelItem getChannelItem() {
        return channelItem;
    }

    /**
     * Returns false before any successful load, because totalPage is then 0.
     */
    public boolean hasMorePages() {
        return currentPage < totalPage;
    }

    public LiveData<RecommendResponse> getRecommendResult() {
        return recommendResult;
    }


    public RecordHelper getRecordHelper() {
        return recordHelper;
    }


    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * App-category resources open a matching download task when one exists. Otherwise they launch
     * SubjectRedirectActivity with the converted AppInfo, and both branches record recent use. A
     * web resource whose URL UrlInterceptor.intercept accepts stops there. Everything else goes to
     * ResourceOpener. A null resource is ignored.
     */
    public void openResource(ViewController viewController, Resource resource) {
        if (resource == null) {
            return;
        }
        if (Objects.equals(ResourceClassBridge.CATA_APP, resource.getCataid())) {
            DownloadTask dt = getDownloadTask(resource);
            if (dt != null) {
                DownloadOpener.getInstance().open(viewController.getActivity(), dt, downloadHelper);
                RecentUseRecorder.getInstance().record(viewController.getActivity(), dt);
            } else {
                Object object = ResourceClassBridge.toAppInfo(resource);
                // When the conversion does not yield an AppInfo, nothing is opened or recorded.
                if (object instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) object;
                    Intent intent = new Intent(viewController.getActivity(), SubjectRedirectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("appInfo", appInfo);
                    intent.putExtra("args", bundle);
                    viewController.getActivity().startActivity(intent);
                    RecentUseRecorder.getInstance().record(viewController.getActivity(), resource);
                }
            }
        } else {
            if (Objects.equals(resource.getCataid(), ResourceClassBridge.CATA_WEB)) {
                Object object = ResourceClassBridge.toResWeb(resource);
                if (object instanceof ResWeb) {
                    String url = ((ResWeb) object).getResUrl();
                    if (UrlInterceptor.intercept(url))
                        return;
                }
            }
            resourceOpener.open(viewController.getActivity(), viewController, resource);
        }
    }

    /**
     * 获取任务的下载实体类
     */
    private DownloadTask getDownloadTask(Resource resource) {
        // The "key" field of the content JSON is split on "_", and the second part is used when
        // there is one. So "book_123" looks up task "123", and a plain "123" uses "123". Empty
        // content, an empty key or unparsable JSON return null.
        String content = resource.getContent();
        if (!StringUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String key = jsonObject.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String[] keys = key.split("_");
                    String unitKey = keys.length > 1 ? keys[1] : keys[0];
                    return downloadHelper.findTask(unitKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public LiveData<LoadResult<ResponseData>> getReadStatus(int type, RecommendData item) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance()
                .getReadStatus(puid, type, "" + item.getId());
    }

    public LiveData<LoadResult<String>> reportView(RecommendData item) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String statId = item.getStatId();
        int channelId = channelItem == null ? 1 : channelItem.getId();
        return RecommendRepository.getInstance()
                .reportView(puid, statId, channelId);
    }

    public LiveData<LoadResult<ResponseData<RefreshData>>> getRefreshData() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance()
                .getRefreshData(puid);
    }

    /**
     * Joins the stat ids with commas and drops the trailing one, so items "a" and "b" give "a,b".
     * An empty list sends no request and returns a LiveData that never emits.
     */
    public LiveData<LoadResult<String>> reportBatchView(List<RecommendData> elementList) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String statids = "";
        for (RecommendData item : elementList) {
            statids = statids + item.getStatId() + ",";
        }
        if (statids.length() > 0) {
            statids = statids.substring(0, statids.length() - 1);
            int channelId = channelItem != null ? channelItem.getId() : 1;
            return RecommendRepository.getInstance()
                    .reportBatchView(puid, statids, channelId);
        }

        return new MutableLiveData<>();
    }

    /**
     * Returns the earlier contents of pendingReadList, which is then cleared, plus each modelList
     * item whose time tag is set and at least MIN_VIEWTIME old. Those items get their tag reset to
     * 0 and are removed from modelList. For example, with now 5000, a tag of 4500 (500 ms) stays
     * and a tag of 3000 (2000 ms) is taken. Items with tag 0 are left alone.
     */
    public List<RecommendData> pollExpiredItems(List<RecommendData> modelList, List<RecommendData> pendingReadList) {
        List<RecommendData> tempList = new ArrayList<>();
        tempList.addAll(pendingReadList);
        pendingReadList.clear();
        long now = System.currentTimeMillis();
        for (ListIterator<RecommendData> iterator = modelList.listIterator(); iterator.hasNext(); ) {
            RecommendData item = iterator.next();
            if (item.getTimeTag() > 0) {
                long ts = now - item.getTimeTag();
                if (ts < MIN_VIEWTIME)
                    continue;
                tempList.add(item);
            } else {
                continue;
            }
            item.setTimeTag(0);
            iterator.remove();
        }
        return tempList;
    }

    /**
     * Minimum milliseconds since an item's time tag before pollExpiredItems takes it.
     */
    private static final long MIN_VIEWTIME = 1000L;

    public LiveData<LoadResult<TData<PraiseResult>>> getPraiseStatus(ResNote resNote) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance()
                .getPraiseStatus(resNote.getCid(), puid);
    }

    public void praise(RecommendData item) {
        String puid = AccountManager.getInstance().getAccount().getPuid();

        PraiseItem praiseItem = new PraiseItem();
        praiseItem.setRecommendId(item.getId());
        praiseItem.setPuid(puid);
        // Runs on the io scheduler, and its result is not read here.
        RecommendRepository.getInstance().praise(getApplication(), praiseItem)
                .subscribeOn(Schedulers.io()).subscribe();
    }

    public void cancelPraise(RecommendData item) {
        String puid = AccountManager.getInstance().getAccount().getPuid();

        // Same fire-and-forget call pattern as praise.
        RecommendRepository.getInstance().cancelPraise(getApplication(), puid, item.getId())
                .subscribeOn(Schedulers.io()).subscribe();
    }

    public boolean isFiltering() {
        return filtering;
    }
}
