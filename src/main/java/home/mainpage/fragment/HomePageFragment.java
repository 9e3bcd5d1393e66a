/*
 * Drives the home page list: a pull-to-refresh, swipe-menu RecyclerView whose rows come from the
 * view model's recommend cache, which holds learning records and paged recommendations, with a
 * header of entry points and a load-more footer. onCreate gets the view model and registers an
 * app-wide event listener. onCreateView builds the views, subscribes the LiveData observers and
 * EventBus, binds listeners, then calls loadData to reset the adapter, possibly load the home
 * config, and request the first page. Observers merge responses into the cache the adapter was
 * built on and then notify the adapter. When scrolling stops, a delayed report of the visible
 * recommendations is scheduled; record, column and recommendation callbacks call view-model
 * operations and redraw rows when those succeed.
 */
package home.mainpage.fragment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.SourceConfig;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.config.HomePageConfigManager;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.MainPageViewModel;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage.view.HomePageHeader;
import com.elnoren.mobile.study.home.mainpage.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.record.ui.CommonRecordSortActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.client.account.listener.AccountChangeListener;
import app.client.common.base.BaseApplication;
import app.client.common.base.BaseFragment;
import app.client.common.base.CustomDialog;
import app.client.common.base.EventListener;
import app.client.common.base.SimpleEventListener;
import app.core.base.log.Logger;
import app.study.core.ui.ActivityLauncher;
import base.core.util.DisplayUtils;
import base.study.common.net.LoadResult;
import lib.common.util.StringUtil;
import app.client.mobile.group.join.GroupJoiner;
import app.client.mobile.home.event.ConfigUpdateEvent;
import app.client.mobile.home.page.config.MicroConfigListener;
import app.client.mobile.home.page.event.RecordRefreshEvent;
import app.client.mobile.home.page.main.adapter.RecommendAdapter;
import app.client.mobile.home.page.main.adapter.listener.ColumnListener;
import app.client.mobile.home.page.main.adapter.listener.RecordListener;
import app.client.mobile.home.page.main.adapter.listener.RecommendListener;
import app.client.mobile.home.page.main.adapter.web.WebBridge;
import app.client.mobile.home.page.main.menu.HostActionMenuItem;
import app.client.mobile.home.page.main.menu.HostMenuItem;
import app.client.mobile.home.page.main.menu.HostPageMenuItem;
import app.client.mobile.home.page.main.menu.PageActionMenuItem;
import app.client.mobile.home.page.main.menu.PageMenuItem;
import app.client.mobile.home.web.WebLauncher;
import app.client.mobile.phone.util.PhoneUtils;
import app.client.mobile.subscription.CourseLauncher;
import app.client.mobile.subscription.ResourceActions;
import app.client.mobile.subscription.ResourcePicker;
import app.client.mobile.webapp.menu.WebMenuItem;
import app.settings.AppConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own listener for load-more, row clicks, swipe-menu clicks, the to-top
 * button, pull refresh and long clicks; initView and bindListeners register it with the matching
 * views.
 */
public class HomePageFragment extends BaseFragment implements SwipeRecyclerView.LoadMoreListener,
        OnItemClickListener, OnItemMenuClickListener, View.OnClickListener, OnRefreshListener, OnItemLongClickListener {
    public static final String TAG = HomePageFragment.class.getSimpleName();

    /**
     * Passed to ValidateFriendActivity.startForResult and matched in onActivityResult; the value
     * stays within the low 16 bits that fragment request codes are limited to.
     */
    public static final int REQUEST_CODE_VALIDATE = 0xFF04;

    /**
     * Captured in onAttach so the anonymous callbacks below can launch screens and show toasts
     * without calling getActivity each time.
     */
    public Activity activity;

    /**
     * 底部项适配器
     */
    public RecommendAdapter adapter;

    /**
     * 线性布局管理器
     */
    public LinearLayoutManager manager;

    /**
     * 跳转顶部按钮
     */
    public HomePageFloatButton floatButton;

    /**
     * 主页
     */
    public HomePageSwipeRecyclerView recyclerView;

    /**
     * 下拉刷新布局
     */
    public SmartRefreshLayout refreshLayout;

    /**
     * Scoped to this fragment by ViewModelProviders.of(this) in onCreate, so it outlives view
     * recreation and owns the recommend cache the adapter renders.
     */
    public MainPageViewModel viewModel;

    /**
     * 头部试图
     */
    public HomePageHeader header;

    /**
     * 加载更多底部布局
     */
    public LoadMoreFooter loadMoreFooter;

    /**
     * Scroll distance in pixels after which the to-top button appears, set to twice the screen
     * height; on a 1920 px screen the button shows once the estimated scroll reaches 3840 px.
     */
    public int floatButtonThreshold;

    public RelativeLayout container;

    /**
     * Created anew on each idle scroll state by handleScrollState and cancelled and cleared by
     * cancelTimer, because a cancelled Timer cannot schedule again.
     */
    public Timer timer;

    /**
     * The pending one-shot visible-items report belonging to timer; kept so cancelTimer can stop
     * it before it runs.
     */
    public VisibleItemsTask visibleTask;

    /**
     * Bound to the main looper so work from the Timer thread, and the delayed log reload after a
     * delete, runs on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so it is shared by every instance and survives fragment recreation; it keeps the
     * home config from loading more than once per login and is reset on logout.
     */
    public static boolean configLoaded;

    /**
     * 下拉刷新加载首页数据
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        adapter.reset();
        viewModel.loadLogs();
        reloadCachedData();
        viewModel.resetPage();
        requestRecommend(false, true);
    }

    /**
     * 上拉加载数据
     */
    @Override
    public void onLoadMore() {
        // next is true so the view model requests the page after the current one; the last-page
        // check is off here.
        requestRecommend(true, false);
    }

    /**
     * Top sign 0 pins the record at once, top sign 1 asks for confirmation before unpinning, and
     * any other value is ignored.
     */
    public RecordListener recordListener = new RecordListener() {
        @Override
        public void onRecordAction(ResourceLog log) {
            if (log.getTopSign() == 0) {
                setRecordTop(log, 1);
            } else if (log.getTopSign() == 1) {
                showUnsignDialog(log);
            }
        }

        /**
         * 首页更多学习记录
         */
        @Override
        public void onRecentMore() {
            RecentRecordActivity.start(activity, 1);
            MobclickAgent.onEvent(BaseApplication.getInstance().getContext(), "home_recentMore");
        }

        @Override
        public void onRecordRefresh() {
            // Repeated taps within the fast-click window are dropped so several first-page
            // requests are not started.
            if (CommonUtils.isFastClick()) {
                return;
            }
            requestRecommend(false, true);
        }
    };

    /**
     * Registered with HomePageConfigManager in bindListeners; the null checks cover a config that
     * arrives before the header exists or a listener call with no config.
     */
    public MicroConfigListener microConfigListener = new MicroConfigListener() {
        @Override
        public void onMicroConfigLoaded(MicroConfig config) {
            if (header != null && config != null) {
                header.setWeiServer(config.getWeiSever());
            }
        }
    };

    /**
     * Logout clears the static flag so the next login reloads the config, and clears and redraws
     * the list only while the fragment is attached; login scrolls to the top and runs the full
     * loadData sequence.
     */
    public AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountLogout() {
            configLoaded = false;
            if (isAdded()) {
                viewModel.getRecommendCache().clear();
                notifyAdapterChanged();
            }
        }

        @Override
        public void onAccountLogin() {
            if (isAdded()) {
                scrollToTop(false);
                loadData();
            }
        }
    };

    /**
     * updateRecords returns a diff result that is dispatched to the adapter, so record changes
     * arrive as specific row updates rather than a full redraw; a null list is ignored.
     */
    public Observer<List<ResourceLog>> resourceLogObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> data) {
            if (data != null) {
                viewModel.getRecommendCache().updateRecords(data).dispatchUpdatesTo(adapter);
            }
        }
    };

    /**
     * With data, the response is merged into the cache using the view model's refresh flag, the
     * pull-to-refresh header is closed only when that flag is false, and load-more is finished
     * with hasMore set to the inverse of isLastPage. A null response or null data closes refresh
     * as failed, marks load-more failed and recomputes the footer.
     */
    public Observer<RecommendResponse> recommendObserver = new Observer<RecommendResponse>() {
        @Override
        public void onChanged(@Nullable RecommendResponse response) {
            if (response != null && response.getData() != null) {
                viewModel.getRecommendCache().updateRecommend(response.getData(), viewModel.getIsRefresh(), true, true);
                if (!viewModel.getIsRefresh()) {
                    refreshLayout.finishRefresh(true);
                }
                recyclerView.loadMoreFinish(false, !viewModel.isLastPage());
                notifyAdapterChanged();
            } else {
                if (!viewModel.getIsRefresh()) {
                    refreshLayout.finishRefresh(false);
                }
                recyclerView.loadMoreFailed();
                updateLoadMoreState();
            }
        }
    };

    /**
     * isSearch equal to 1 shows the header search box and any other value hides it; a null value
     * leaves the header unchanged.
     */
    public Observer<RecommendAdsData> adsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable RecommendAdsData data) {
            if (data != null) {
                header.setSearchVisible(data.isSearch == 1);
            }
        }
    };

    /**
     * One-shot task scheduled one second after scrolling goes idle; it reports which
     * recommendations stayed on screen.
     */
    public class VisibleItemsTask extends TimerTask {
        @Override
        public void run() {
            // run() executes on the Timer thread. The list, its layout manager and LiveData observe
            // belong to the main thread, so reading the range and the report are posted to mainHandler.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Adapter positions include header views, so the header count is subtracted to
                    // get cache indices; with one header and visible positions 3 to 7 the cache
                    // range is 2 to 6.
                    int headerCount = recyclerView.getHeaderCount();
                    int startIndex = manager.findFirstVisibleItemPosition() - headerCount;
                    int endIndex = manager.findLastVisibleItemPosition() - headerCount;
                    final List<RecommendData> list = viewModel.getResourceItems(startIndex, endIndex);
                    // Nothing is reported when the visible range holds no recommendation items,
                    // such as when only records are on screen.
                    if (list.isEmpty()) return;
                    reportScrollDots(list);
                }
            });
        }
    }

    /**
     * State changes drive the delayed visibility report; every scroll step recomputes whether the
     * footer and the to-top button should show.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        /**
         * 每次在滑动停止时上报可见项数据
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Logger.log("scroll**","state:" + newState);
            handleScrollState(newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMoreState();
            updateFloatButton();
        }
    };

    /**
     * Search uses the search link from the ads data when one is present and otherwise opens a
     * fixed default search page; the micro-app entry always opens a fixed page.
     */
    public HomePageHeader.HeaderListener headerListener = new HomePageHeader.HeaderListener() {
        @Override
        public void onSearchClick() {
            MobclickAgent.onEvent(BaseApplication.getInstance().getContext(), "home-search");
            RecommendAdsData data = viewModel.getAds();
            if (data == null || StringUtil.isEmpty(data.searchUrl)) {
                String title = getString(R.string.string_home_search_information);
                WebLauncher.open(getContext(), title, "https://m.portal.example/mobile/searchbox");
            } else {
                WebLauncher.open(getContext(), getString(R.string.string_home_search_information), data.searchUrl);
            }
        }

        @Override
        public void onCourseClick() {
            MobclickAgent.onEvent(BaseApplication.getInstance().getContext(), "home_course");
            CourseLauncher.open(getActivity(), 1);
        }

        @Override
        public void onMicroAppClick() {
            MobclickAgent.onEvent(BaseApplication.getInstance().getContext(), "home_mApp");
            String title = getString(R.string.string_home_micro_app);
            WebLauncher.open(getContext(), title, "https://home-yd.portal.example/home/getHomePage?incode=app&v=1");
        }

        @Override
        public void onResourceClick(MicroConfig.WeiServer module) {
            MobclickAgent.onEvent(BaseApplication.getInstance().getContext(), "home_resource");
            WebLauncher.open(getContext(), module.getTitle(), module.getLink());
        }
    };

    /**
     * 首页记录项滑动删除
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Reused only to measure the delete label's width, so its text size is set before every
        // measurement.
        public Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int type = adapter.getItemViewType(position);
            if (type == RecommendType.AdapterType.ITEM_TYPE_RECORD.ordinal()) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.public_delete_record), getResources()
                        .getColor(com.fanzhou.R.color.common_delete)));
            }
        }

        private SwipeMenuItem createMenuItem(String title, int background) {
            paint.setTextSize(DisplayUtils.sp2px(getContext(), 14.0F));
            // Width is the label's measured width at 14 sp plus 24 dp of padding; at density 3 a
            // 120 px label gives 120 + 72 = 192 px.
            int width = (int) paint.measureText(title) + DisplayUtils.dp2px(getContext(), 24.0F);
            return new SwipeMenuItem(getContext()).setBackgroundColor(background).setText(title)
                    .setTextColor(Color.WHITE).setTextSize(16).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    };

    /**
     * Created lazily on the first more-menu tap and reused for later ones.
     */
    public HomePagePopupMenu popupMenu;

    /**
     * The recommendation whose more menu was opened last; popupListener reads it, and it is
     * cleared once an action request succeeds.
     */
    public RecommendData recommendData;

    public ColumnListener columnListener = new ColumnListener() {
        @Override
        public void onOpenClick(ColumnData data) {
            openResource(data);
        }

        @Override
        public void onJoinClick(ColumnData data) {
            joinGroup(data);
        }

        @Override
        public void onGroupClick(ColumnData data) {
            // Returns when the column has no source data, since both unsubscribing and subscribing
            // are keyed by that value.
            if (!StringUtil.isNotEmpty(data.getSourceData())) return;

            // Status 1 unsubscribes; any other status first lets the user pick a resource and then
            // subscribes with it.
            if (data.getStatus() == 1) {
                quitGroup(data);
            } else {
                ResourcePicker.pick(activity, resource -> enrollResource(data, resource));
            }
        }

        @Override
        public void onResourceClick(ColumnData data) {
            Resource resource = data.getResource();
            if (resource != null) {
                viewModel.openResource(HomePageFragment.this, resource);
            }
        }

        @Override
        public void onMoreClick(RecommendData data) {
            // The page opens with an empty title and the item's more link.
            String title = "";
            WebLauncher.open(HomePageFragment.this, title, data.getMoreLink());
        }
    };

    public RecommendListener recommendListener = new RecommendListener() {
        @Override
        public void onCreatorClick(RecommendData data, int position) {
            // The creator id is turned into a string by concatenation before it is used as the
            // friend id.
            String uid = "" + data.getCreatorPuid();
            // The first row opens the validate page with showAddFriend true; openValidatePage
            // passes the negation of that flag on.
            openValidatePage(uid, position == 0);
        }

        @Override
        public void onSkip(RecommendData data) {

        }

        @Override
        public void onDislike(RecommendData data) {

        }

        @Override
        public void onFeedback(RecommendData data) {

        }

        @Override
        public void onMoreMenuClick(View anchor, RecommendData data) {
            recommendData = data;
            showPopupMenu(anchor);
        }

        @Override
        public void onSourceClick(RecommendData data) {
            // The link is chosen in this order: scholar style 1 uses the other party's avatar
            // link, or empty when there is none; otherwise a CHAPTER resource whose contents are a
            // ResWeb with a source config uses its subject link; otherwise the item's source link
            // is kept.
            String url = data.getSourceUrl();

            if(data.getScholarStyle()==1){
                if(data.getOther()==null){
                    url = "";
                }else{
                    url = data.getOther().getAvatarUrl();
                }
            }else{
                if (TextUtils.equals("CHAPTER", data.getResourceType())) {
                    Resource resource = data.getResource();
                    if (resource != null) {
                        Object object = resource.getContents();
                        if (object instanceof ResWeb) {
                            SourceConfig sourceConfig = ((ResWeb) object).getSourceConfig();
                            if (sourceConfig != null) {
                                url = sourceConfig.getSubjectLink();
                            }
                        }
                    }
                }
            }
            // An empty result means there is nothing to open, so no web page is launched.
            if (StringUtil.isEmpty(url)) {
                return;
            }
            WebLauncher.open(HomePageFragment.this, "", url);
        }

        @Override
        public void onDialClick(String num) {
            PhoneUtils.dial(getActivity(), num);
        }
    };

    /**
     * Forwards the chosen menu action together with the item stored when the menu was opened.
     */
    public HomePagePopupMenu.Listener popupListener = new HomePagePopupMenu.Listener() {
        @Override
        public void onMenuAction(int action) {
            handleRecommendAction(action, recommendData);
        }
    };

    /**
     * Adds five host and page menu items, in this order, to the menus of web views shown inside
     * home page rows.
     */
    public WebBridge.WebMenuProvider webMenuProvider = new WebBridge.WebMenuProvider() {
        @Override
        public void onCreateWebMenu(WebView webView, List<WebMenuItem> menuItems) {
            //首页WEB应用菜单增加以下选项
            menuItems.add(new HostPageMenuItem(getActivity(), HomePageFragment.this, webView));
            menuItems.add(new PageMenuItem(HomePageFragment.this, webView));
            menuItems.add(new PageActionMenuItem(HomePageFragment.this, webView));
            menuItems.add(new HostActionMenuItem(getActivity(), HomePageFragment.this, webView));
            menuItems.add(new HostMenuItem(getActivity(), webView));
        }
    };

    /**
     * Registered app-wide in initViewModel; each time any activity starts it requests the first
     * page again, unless the view model is missing or a load is already running, so overlapping
     * requests are not started.
     */
    public EventListener eventListener = new SimpleEventListener() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (viewModel == null) return;
            if (viewModel.isLoading()) return;
            viewModel.resetPage();
            requestRecommend(false, false);
        }
    };

    /**
     * Called when scrolling starts; passes the header-adjusted visible range to the view model's
     * trimSubmitList.
     */
    private void reportVisibleRange() {
        int headerCount = recyclerView.getHeaderCount();
        int startIndex = manager.findFirstVisibleItemPosition() - headerCount;
        int endIndex = manager.findLastVisibleItemPosition() - headerCount;
        viewModel.trimSubmitList(startIndex, endIndex);
    }

    /**
     * Cached data is reloaded only when the app config state is not 0, the same gate that loadData
     * and onUpdateConfig use.
     */
    private void reloadCachedData() {
        if (AppConfig.configState == 0) {
            return;
        }
        viewModel.reloadCachedData();
    }

    /**
     * Runs in onCreate so the view model exists before initView builds the adapter on its cache.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MainPageViewModel.class);
        // The threshold is computed once here from the screen height and not recalculated after
        // that.
        floatButtonThreshold = 2 * DisplayUtils.getScreenHeight(BaseApplication.getInstance().getContext());
        // Removed again in onDestroy.
        BaseApplication.getInstance().addEventListener(eventListener);
    }

    /**
     * The home config is loaded only for non-guest accounts, only while configLoaded is false, and
     * only when the config state is not 0; the flag is set right after the load starts.
     */
    private void loadData() {
        adapter.reset();
        header.refreshConfig();
        if (!AccountManager.getInstance().isGuest()) {
            if (!configLoaded && AppConfig.configState != 0) {
                HomePageConfigManager.getInstance().loadConfig();
                configLoaded = true;
            }
        }
        reloadCachedData();
        viewModel.resetPage();
        requestRecommend(false, false);
    }

    /**
     * The account and config listeners are keyed by this fragment, and onDestroyView removes them
     * with the same key.
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        floatButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setLoadMoreListener(this);
        adapter.setRecordListener(recordListener);
        adapter.setColumnListener(columnListener);
        adapter.setRecommendListener(recommendListener);
        header.setOnHomeHeaderClickListener(headerListener);
        recyclerView.addOnScrollListener(scrollListener);
        AccountManager.getInstance().addAccountListener(this, accountListener);
        HomePageConfigManager.getInstance().addConfigListener(this, microConfigListener);
    }

    /**
     * RecyclerView throws if notified while it is computing a layout, so in that case the full
     * redraw is posted to run after the current layout pass.
     */
    private void notifyAdapterChanged() {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancelling the Timer ends its thread and cancelling the task stops a pending run; both
     * fields are cleared so the next idle state starts fresh.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (visibleTask != null) {
            visibleTask.cancel();
            visibleTask = null;
        }
    }

    /**
     * The observers are tied to the fragment's lifecycle, and the EventBus registration here is
     * paired with the unregister in onDestroyView.
     */
    private void observeData() {
        EventBus.getDefault().register(this);
        viewModel.observeUploadLogs().observe(this, resourceLogObserver);
        viewModel.observeRecommend().observe(this, recommendObserver);//监听数据
        viewModel.observeAds().observe(this, adsObserver);//首页广告信息
    }

    /**
     * 根据可见项数量显示或隐藏加载更多底部布局
     */
    private void updateLoadMoreState() {
        // Called from scroll steps and failed loads; the footer is hidden whenever the recommend
        // part of the cache is empty.
        if (loadMoreFooter == null) return;
        if (viewModel.getRecommendCache().isRecommendEmpty()) {
            loadMoreFooter.hideFooter();
            return;
        }
        if (recyclerView.getAdapter() == null) return;
        // Shows the footer only when the list has more rows than currently fill the screen; with
        // 25 rows maxIndex is 24, and visible positions 5 to 10 give a count of 5, so it shows.
        // Six rows at positions 0 to 5 give 5 > 5 false, so it hides, and it also hides when
        // nothing is laid out.
        int maxIndex = recyclerView.getAdapter().getItemCount() - 1;
        int lastIndex = manager.findLastVisibleItemPosition();
        int firstIndex = manager.findFirstVisibleItemPosition();
        int count = lastIndex - firstIndex;
        if (maxIndex > count && (lastIndex != RecyclerView.NO_POSITION)) {
            loadMoreFooter.showFooter();
        } else {
            loadMoreFooter.hideFooter();
        }
    }

    /**
     * Estimates the scroll distance by assuming every row is as tall as the first visible one.
     */
    private void updateFloatButton() {
        int firstIndex = manager.findFirstVisibleItemPosition();//第一个可见项的索引
        View firstView = manager.findViewByPosition(firstIndex);//第一个可见项的视图
        if (firstView != null) {
            int viewTop = firstView.getTop(); //第一个可见项顶部位置
            int viewHeight = firstView.getHeight();//可见项高度
            // For example, first index 10 with height 400 and top -150 gives 4000 + 150 = 4150 px,
            // which is at least a 3840 px threshold, so the button shows. Distances between 0 and
            // the threshold change nothing, so the button keeps its previous state until the list
            // is back at the top.
            int scrollDistance = firstIndex * viewHeight - viewTop;//已经滚动的距离
            if (scrollDistance >= floatButtonThreshold) {
                floatButton.show();//显示按钮
            }else if(scrollDistance==0){
                floatButton.hide();//隐藏按钮
            }
        } else {
            floatButton.hide();
        }
    }

    private void initView(View view) {
        container = view.findViewById(R.id.rl_home_page_container);
        refreshLayout = view.findViewById(R.id.refresh_home_page);
        // The refresh layout's own load-more is turned off because paging is handled by the
        // recycler view and its footer.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        floatButton = view.findViewById(R.id.iv_to_top);
        recyclerView = view.findViewById(R.id.rv_home_page);
        manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        header = new HomePageHeader(getContext());
        recyclerView.addHeaderView(header);
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        // The footer is both a footer view and the load-more view, so the recycler view drives its
        // state during automatic load-more; it starts hidden until updateLoadMoreState decides.
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFooter();
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemLongClickListener(this);
        recyclerView.setOnItemMenuClickListener(this);

        // Zero durations make change, add and remove updates redraw at once, which matters for the
        // frequent full redraws done by notifyAdapterChanged.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setAddDuration(0);
        }

        adapter = new RecommendAdapter(getContext(), viewModel.getRecommendCache());
        adapter.setWebMenuProvider(webMenuProvider);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // A successful return from the validate page redraws the list; any other request or result
        // only goes to the superclass.
        if (request == REQUEST_CODE_VALIDATE && result == Activity.RESULT_OK) {
            notifyAdapterChanged();
        }
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        // Only the to-top button is routed to this handler; it jumps straight to the top without
        // smooth scrolling.
        if (v.getId() == R.id.iv_to_top) {
            scrollToTop(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView creates the adapter, header and footer that the observers,
        // listener binding and first load all use.
        View root = inflater.inflate(R.layout.fragment_home_page, container, false);
        initView(root);
        observeData();
        bindListeners();
        loadData();
        return root;
    }

    /**
     * Unregisters the bus, the account listener and the config listener and cancels the timer, so
     * a pending report does not touch views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(this);
        HomePageConfigManager.getInstance().removeConfigListener(this);
        cancelTimer();
    }

    /**
     * The app-wide event listener was added in onCreate, so it is removed in onDestroy rather than
     * with the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeEventListener(eventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records are reloaded on every resume so returning from another screen shows current
        // learning records.
        viewModel.loadLogs();
    }

    @Subscribe
    public void onUpdateConfig(ConfigUpdateEvent configUpdateEvent) {
        // With config state 0, only the header is refreshed; otherwise the home config is loaded
        // once for a non-guest account, the same rule loadData applies.
        if (AppConfig.configState == 0) {
            header.refreshConfig();
        } else {
            if (!AccountManager.getInstance().isGuest() && !configLoaded) { // 加载首页配置
                HomePageConfigManager.getInstance().loadConfig();
                configLoaded = true;
            }
        }
    }

    /**
     * Position 0 is the first adapter position, which here is the header view.
     */
    public void scrollToTop(boolean smooth) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    @Subscribe
    public void refreshRecords(RecordRefreshEvent event) {
        // Only events whose refresh flag is set trigger a record reload.
        if (event != null  && event.refresh) {
            viewModel.loadLogs();
        }
    }

    /**
     * Same deferral as notifyAdapterChanged, applied to a range of rows.
     */
    private void notifyItemRangeChangedSafely(final int start, final int itemCount) {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemRangeChanged(start, itemCount);
                }
            });
        } else {
            adapter.notifyItemRangeChanged(start, itemCount);
        }
    }

    /**
     * 处理列表滑动状态改变
     * 每次在滑动停止时上报可见项数据
     */
    private void handleScrollState(int newState) {
        // The idle state schedules a one-shot report after 1000 ms; dragging or settling cancels
        // any pending report and immediately passes the current visible range to trimSubmitList.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            timer = new Timer();
            visibleTask = new VisibleItemsTask();
            timer.schedule(visibleTask, 1000);//滑动停止后延时1秒上报
        } else {
            cancelTimer(); //取消延时上报
            reportVisibleRange();
        }
    }

    /**
     * 列表项点击时处理资源的打开逻辑
     */
    @Override
    public void onItemClick(View view, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The callback position is used directly as an index into the recommend cache.
        Object object = viewModel.getRecommendCache().getItem(position);
        if (object instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) object;
            viewModel.openResource(this, log.getResource());
        } else if (object instanceof RecommendData) {
            RecommendData data = (RecommendData) object;
            // Only recommendations with data type RESOURCE react: the resource is opened when
            // present, and the item is marked clicked, redrawn and reported even when it has no
            // resource.
            if ("RESOURCE".equals(data.getDataType())) {
                Resource resource = data.getResource();
                if (resource != null) {
                    viewModel.openResource(this, resource);
                }
                viewModel.getRecommendCache().markClicked(data);
                adapter.notifyItemChanged(position);
                reportClickDot(data);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int adapterPosition) {
        // A long press acts only on a pinned record, top sign 1, and opens the record sort screen.
        Object object = viewModel.getRecommendCache().getItem(adapterPosition);
        if (object instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) object;
            if (log.getTopSign() == 1) { // 已置顶
                CommonRecordSortActivity.start(getContext());
            }
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Only record rows have a swipe menu, so only they lead to the delete confirmation.
        Object object = viewModel.getRecommendCache().getItem(adapterPosition);
        if (object instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) object;
            showClearDialog(menuBridge, log);
        }
    }

    /**
     * The dialog cannot be cancelled, so one of the two listeners always runs.
     */
    private void showConfirmDialog(String title, String positiveText, String negativeText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // The positive and negative buttons receive the two listeners passed in, each labelled
        // with the given text.
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitleText(title);
        dialog.setPositiveButton(positiveText, okListener);
        dialog.setNegativeButton(negativeText, cancelListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showUnsignDialog(final ResourceLog log) {
        showConfirmDialog(getString(R.string.string_home_unsign_record), getString(R.string.string_home_unsign), getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unpins only on the positive button; the cancel listener does nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    setRecordTop(log, 0);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void showPopupMenu(View anchor) {
        // The menu is initialised with the context of the first anchor and then reused with each
        // new anchor.
        if (popupMenu == null) {
            popupMenu = new HomePagePopupMenu();
            popupMenu.init(anchor.getContext());
            popupMenu.setListener(popupListener);
        }
        popupMenu.show(anchor);
    }

    private void showClearDialog(final SwipeMenuBridge menuBridge, final ResourceLog log) {
        showConfirmDialog(getString(R.string.string_home_clear_record), getString(R.string.string_home_clear), getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming starts the delete and closes the swipe menu; cancelling only closes
                // the menu.
                observeRecordState(log);
                menuBridge.closeMenu();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (menuBridge != null) {
                    menuBridge.closeMenu();
                }
            }
        });
    }

    private void observeRecordState(ResourceLog log) {
        viewModel.deleteRecord(log).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // After a successful delete, the record list reloads 200 ms later through
                // mainHandler.
                if (aBoolean == Boolean.TRUE) {
                    mainHandler.postDelayed(() -> viewModel.loadLogs(), 200);
                }
            }
        });
        // A pinned record also has its top sign synced to 0 when it is deleted.
        if (log.getTopSign() == 1) {
            viewModel.syncTopSign(log, 0).observe(this, new Observer<LoadResult<String>>() {
                @Override
                public void onChanged(@Nullable LoadResult<String> dataResult) {
                }
            });
        }
    }

    private void setRecordTop(ResourceLog log, int isTop) {
        // The analytics event is sent only when pinning; unpinning passes 0.
        if (isTop == 1) {//1==置顶  0==取消置顶
            MobclickAgent.onEvent(BaseApplication.getInstance().getContext(), "home_top");
        }
        // The local top sign is changed, and on success a toast is shown and the records are
        // reloaded; the sync request below is started at the same time without waiting for it.
        viewModel.setTopSign(log, isTop).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean == Boolean.TRUE) {
                    ActivityLauncher.showToast(activity, "设置成功");
                    viewModel.loadLogs();
                }
            }
        });
        viewModel.syncTopSign(log, isTop).observe(this, new Observer<LoadResult<String>>() {
            @Override
            public void onChanged(@Nullable LoadResult<String> dataResult) {
            }
        });
    }

    /**
     * Subscribes the picked resource under the column's source data; only a result with status 1
     * while the fragment is still attached shows the message, marks the column joined and redraws.
     */
    private void enrollResource(ColumnData data, Resource resource) {
        final ColumnData column = data;
        ResourceActions.subscribe(activity, data.getSourceData(), resource, new ResourceActions.Callback() {
            @Override
            public void onError(String source, String resourceUid) {
            }

            @Override
            public void onResult(String source, Result result) {
                if (isAdded() && result.getStatus() == 1) {
                    ActivityLauncher.showToast(activity, result.getMessage(), true);
                    column.setStatus(1);
                    notifyAdapterChanged();
                }
            }
        });
    }

    private void joinGroup(ColumnData data) {
        final Resource resource = data.getResource();
        if (resource == null) {
            return;
        }
        // The resource contents are cast to Group, so this path expects group columns only.
        Group group = (Group) resource.getContents();
        GroupJoiner joiner = GroupJoiner.create(activity, group, getLoaderManager(), 1);
        final ColumnData colunm = data;
        GroupJoinCallback joinCallback = new GroupJoinCallback() {
            @Override
            public void onJoinFailed(String errorMsg) {
                if (isAdded()) {
                    if (!StringUtil.isBlank(errorMsg)) {
                        ActivityLauncher.showToast(activity, errorMsg);
                    }
                    // When the failure text equals the fixed message compared here and the column
                    // is still status 0, the column is marked joined and the list redrawn.
                    if ("已加入过该小组".equals(errorMsg) && colunm.getStatus() == 0) {
                        colunm.setStatus(1);
                        notifyAdapterChanged();
                    }
                }
            }

            @Override
            public void onRequestFailed(String failureTip) {
                if (isAdded()) {
                    String tip = StringUtil.isEmpty(failureTip) ? "请求发送失败" : failureTip;
                    ActivityLauncher.showToast(activity, tip);
                }
            }

            @Override
            public void onApplySent(Group group, String successTip) {
                if (isAdded()) {
                    String tip = StringUtil.isEmpty(successTip) ? "您的申请已发送成功" : successTip;
                    ActivityLauncher.showToast(activity, tip);
                }
            }

            // A successful join marks the column joined, shows a welcome toast built from the
            // column title, redraws the list and refreshes the group list.
            @Override
            public void onJoinSuccess() {
                if (isAdded()) {
                    colunm.setStatus(1);
                    ActivityLauncher.showToast(activity, "欢迎加入" + colunm.getInfo().getTitle() + "小组，快去留下你的足迹吧");
                    notifyAdapterChanged();
                    GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
                }
            }
        };
        // The same callback object is set on the joiner and passed to join together with the
        // container view.
        joiner.setCallback(joinCallback);
        joiner.join(container, joinCallback);

    }

    private void quitGroup(ColumnData data) {
        // Only a non-null result with status 1 while attached shows its message, sets the column
        // back to status 0 and redraws.
        ResourceActions.unsubscribe(activity, data.getSourceData(), new ResourceActions.Callback() {
            @Override
            public void onError(String source, String resourceUid) {

            }

            @Override
            public void onResult(String source, Result result) {
                if (isAdded() && (result != null) && (result.getStatus() == 1)) {
                    ActivityLauncher.showToast(activity, result.getMessage(), true);
                    data.setStatus(0);
                    notifyAdapterChanged();
                }
            }
        });
    }

    /**
     * Columns without a resource are ignored.
     */
    private void openResource(ColumnData data) {
        Resource resource = data.getResource();
        if (resource != null) {
            viewModel.openResource(this, resource);
        }
    }

    /**
     * Callers use (false, true) for pull refresh, (true, false) for load-more, and (false, false)
     * for the first load and for activity starts.
     */
    private void requestRecommend(boolean next, boolean checkLastPage) {
        viewModel.loadRecommend(next, checkLastPage);
    }

    private void handleRecommendAction(int action, final RecommendData data) {
        // A null item, such as when no more menu was opened, sends nothing.
        if (data == null) return;
        viewModel.sendRecommendAction(action, data).observe(this, new Observer<LoadResult<ResponseData>>() {
            @Override
            public void onChanged(@Nullable LoadResult<ResponseData> result) {
                // On a successful request whose response status is true, the item is removed from
                // the cache and the list redrawn; the stored menu item is cleared after any
                // successful request.
                if (result.isSuccess()) {
                    ResponseData response = result.data;
                    if (response != null && response.isStatus()) {
                        viewModel.getRecommendCache().removeRecommend(data);
                        notifyAdapterChanged();
                    }
                    recommendData = null;
                }
            }
        });
    }

    /**
     * The validate page receives the inverse of showAddFriend as its last argument.
     */
    private void openValidatePage(String fid, boolean showAddFriend) {
        ValidateFriendActivity.startForResult(getActivity(), REQUEST_CODE_VALIDATE, fid, !showAddFriend);
    }

    /**
     * Reports a click on a recommendation and logs the returned data when the request succeeds.
     */
    private void reportClickDot(RecommendData data) {
        viewModel.recordStatId(data).observe(this, new Observer<LoadResult<String>>() {
            @Override
            public void onChanged(@Nullable LoadResult<String> result) {
                if (result.isSuccess()) {
                    Logger.log("click dot" + result.data);
                }
            }
        });
    }

    /**
     * Reports the recommendations that stayed visible after scrolling stopped and logs the
     * returned data on success.
     */
    private void reportScrollDots(List<RecommendData> list) {
        viewModel.recordNewStatIds(list).observe(this, new Observer<LoadResult<String>>() {
            @Override
            public void onChanged(@Nullable LoadResult<String> result) {
                if (result.isSuccess()) {
                    Logger.log("scroll dot", result.data);
                }
            }
        });
    }
}
