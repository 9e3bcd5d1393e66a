/*
 * Runs the online lesson meeting screen. Channel tokens and meeting settings come from the
 * launching intent or from a room-info request, and are handed to LessonOnlineManager to join.
 * Controls are then redrawn from LessonOnlineCache through LiveData: the cached user list is
 * rebuilt into pager pages (a main page holding any screen sharer, then pages of four users), and
 * the pinned local user's status drives the mic, video and host controls. Several manager
 * callbacks are posted to the UI thread with runOnUiThread before they touch views. The static
 * LessonOnlineManager.channelState, set to 2 for landscape and 1 otherwise, governs page layout
 * and orientation flips.
 */
package com.elnoren.mobile.conferencesw;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.view.MeetMainView;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.group.SourceConfig;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.viewpagerindicator.CirclePageIndicator;

import app.common.util.ActivityUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import app.study.core.network.Resource;
import app.core.base.log.Logger;
import app.core.base.text.TextChecker;
import app.core.base.ui.BaseSwipeActivity;
import app.core.base.ui.swipe.SwipeBackManager;
import app.study.contacts.data.dao.ContactDao;
import app.core.contacts.data.loader.ContactLoader;
import app.core.mobile.api.meeting.MeetingApi;
import app.core.mobile.common.AppExecutors;
import base.study.mobile.constant.ChatConstants;
import app.core.mobile.device.HeadsetUtils;
import app.core.mobile.im.event.UnreadMessageEvent;
import app.core.mobile.im.helper.ImHelper;
import app.core.mobile.im.model.GroupInfo;
import app.core.mobile.language.LanguageUtils;
import app.study.mobile.meeting.LessonOnlineCache;
import app.core.mobile.meeting.event.MeetingEndEvent;
import app.core.mobile.meeting.event.RemoteVideoEvent;
import app.meeting.ui.InviteCodeDialog;
import app.meeting.ui.MeetPagerAdapter;
import app.core.mobile.note.popup.ExitMeetingPopup;
import app.core.mobile.note.share.NoteShareLauncher;
import lib.app.res.ResourceUtils;
import base.core.util.DisplayUtils;
import core.widget.PopupWindowManager;
import app.permission.request.PermissionRequester;
import app.permission.request.PermissionResult;
import app.study.ui.util.ScreenUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for LessonOnlineManager events, the pager adapter's page callbacks and the indicator's
 * page changes, so all three report back into the same view state.
 */
public class LesssonOnlineActivitySw extends BaseSwipeActivity
        implements LessonOnlineManager.OnlineCourseListener, MeetPagerAdapter.PagerCallback, ViewPager.OnPageChangeListener {
    /**
     * Handler message that clears and hides the speaking-users line; posted two seconds after a
     * volume report finds no one to name.
     */
    public static final int MSG_HIDE_SPEAKING = 1008;
    /**
     * Handler message that enters full screen; posted ten seconds after the toolbars become
     * visible while a screen is shared, and removed whenever full screen is set.
     */
    public static final int MSG_HIDE_TOOLBAR = 1009;
    public static final int REQUEST_BASE = 1000;

    //线程执行器，相当于一个线程池
    public static Executor executor = AppExecutors.getDefault();

    private final String TAG = LesssonOnlineActivitySw.class.getSimpleName();
    private final int requestCodeFirst = REQUEST_BASE + 1;
    /**
     * Request code for the system overlay-permission screen; onActivityResult matches it to retry
     * showing the floating view.
     */
    private final int requestCodeOverlay = REQUEST_BASE + 2;
    private volatile boolean isInitialized = false;

    /**
     * Set to this activity in initViews; the sensor listener and the overlay-permission code reach
     * the activity through it, so it is null before initViews runs.
     */
    private LesssonOnlineActivitySw instance;

    private PermissionRequester permissionRequest;

    private RelativeLayout videoLayout;
    private RelativeLayout videoBottomLayout;
    private RelativeLayout screenShareLayout;
    private RelativeLayout memberLayout;
    private RelativeLayout chatLayout;
    private LinearLayout bottomLayout;
    private LinearLayout micLayout;

    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout topLayout;
    private RelativeLayout cameraLayout;

    private TextView memberCountText;
    private ImageView orientationButton;
    private ImageView addNoteButton;
    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private ImageView voiceButton;

    private MicStatusView micStatusView;
    private TextView micText;
    private TextView screenShareText;
    private TextView videoText;
    private TextView videoBottomText;
    private TextView timeText;

    private View loadingView;
    private TextView loadingText;

    private TextView chatText;
    private TextView speakerListText;

    /**
     * Status bar height, added as top padding to the top bar and as extra top margin to the
     * speaking line, because the window is laid out under the status bar.
     */
    private int statusBarHeight;
    /**
     * The title bar's top padding from the layout, captured before updateTitlePadding changes it
     * so that portrait can restore it.
     */
    private int topPadding;

    private TextView unreadText;

    private AudioManager audioManager;

    /**
     * Initial mic and camera flags from the launching intent (default 0); both go into the
     * manager's RTC config, and audioStatus 1 also sets the first mic label.
     */
    private int audioStatus;
    private int videoStatus;

    /**
     * Index of the selected pager page; page 0 is the main page, and this decides where speaking
     * names show and which users' remote video stays unmuted.
     */
    private int currentPage;

    /**
     * Top and bottom bars that full screen hides and restores together.
     */
    private List<View> hideableViews = new ArrayList<>();

    /**
     * Time of the last accelerometer reading that was processed; readings within one second after
     * it are dropped.
     */
    private long lastSensorTime = 0;
    /**
     * Last processed accelerometer x and y; both start at 0, which the listener treats as having
     * no earlier reading.
     */
    private float lastSensorX = 0;
    private float lastSensorY = 0;
    /**
     * Member limits handed to the manager's RTC config; the 500 defaults are replaced by intent
     * extras in onCreate and again by room info.
     */
    private int compareMemLimit = 500;
    private int compareChosenMemLimit = 500;

    private LessonOnlineManager manager;

    private LinearLayout moreMenu;
    private RelativeLayout moreLayout;
    private RelativeLayout closeLayout;
    private RelativeLayout settingLayout;
    private SensorManager sensorManager;
    private Sensor sensor;
    private ImageView fullscreenButton;

    /**
     * True while bars are hidden and the window is full screen; pushed to the main page view by
     * syncFullScreenView.
     */
    private boolean fullScreen = false;
    private String channel;
    private String rtcVideoToken;
    private String rtcScreenToken;
    private String rtmVideoToken;
    private String statPointerUrl;
    private String statTalkPointerUrl;
    private String sharePointerUrl;
    private String rtcAppId;
    private String courseId;
    private String uuid;
    private String classId;

    /**
     * Intent flag; when true, joinMeeting rebuilds the controls from data already in
     * LessonOnlineCache instead of configuring the manager and calling initRtm, and startup does
     * not force the speakerphone.
     */
    private boolean fromPop = false;

    /**
     * Shared by reference with pageAdapter through setSourcePages; rebuildPages clears and refills
     * this same list, so the adapter sees the change without being handed a new list.
     */
    private ArrayList<PageViewData> pageList = new ArrayList<>();
    /**
     * Local user whose LiveData drives the mic, video and host controls; bindPinnedUser swaps it
     * and detaches the previous observer.
     */
    private UserStatusData pinnedUser;
    private MeetPagerAdapter pageAdapter;
    private MeetViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    private ExitMeetingPopup exitPopup;

    /**
     * Time of the last weak-network toast; the uplink and downlink checks both read and update it,
     * so their toasts share one 20-second window.
     */
    private long lastWeakNetNoticeTime = 0;

    /**
     * Orders users for the grid: the local user first, then the user with the higher role, then
     * the more recent change time of status 1 first. Example: two remote users with equal roles
     * and times 5000 and 9000 sort as 9000 then 5000, because Long.compare(rhsTime, lhsTime)
     * reverses the order.
     */
    private Comparator<UserStatusData> userComparator = new Comparator<UserStatusData>() {
        @Override
        public int compare(UserStatusData lhs, UserStatusData rhs) {
            if (lhs.getUid() == LessonOnlineCache.getInstance().localUid) {
                return -1;
            }
            if (rhs.getUid() == LessonOnlineCache.getInstance().localUid) {
                return 1;
            }
            // Each flag is true only for a strictly higher role, so equal roles leave both false
            // and fall through to the time check.
            boolean lhsCreator = lhs.getRole() > rhs.getRole();
            boolean rhsCreator = rhs.getRole() > lhs.getRole();
            if (lhsCreator && !rhsCreator) {
                return -1;
            }
            if (rhsCreator && !lhsCreator) {
                return 1;
            }
            long lhsTime = lhs.getStatusChangeTime(1, false);
            long rhsTime = rhs.getStatusChangeTime(1, false);
            return Long.compare(rhsTime, lhsTime);
        }
    };

    /**
     * Created on the main thread with the no-argument constructor, so it uses the main looper and
     * both messages can update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_SPEAKING:
                    speakerListText.setText("");
                    speakerListText.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_TOOLBAR:
                    // enterFullScreen returns early once no screen is shared, so a timer left over
                    // after sharing ends leaves the bars visible.
                    enterFullScreen();
                    break;
            }
        }
    };

    /**
     * 加速度传感器监听
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    long now = System.currentTimeMillis();
                    // Throttle: for readings at 0 ms and 600 ms only the first is kept; the next
                    // kept reading comes at 1000 ms or later.
                    if (now - lastSensorTime < 1000) {
                        return;
                    }
                    lastSensorTime = now;
                    float x = event.values[0];
                    float y = event.values[1];
                    // Skipped when either stored axis is 0, as on the first reading. Example:
                    // stored x 0.4, y 9.7 and new x 9.6, y 0.5 give a y change of 9.2, above 8, so
                    // the lock is released; values are in m/s² as the accelerometer reports them.
                    if (Math.abs(lastSensorX) > 0 && Math.abs(lastSensorY) > 0 &&
                            (Math.abs(y - lastSensorY) > 8 || Math.abs(x - lastSensorX) > 8)) {
                        // Checked first so setRequestedOrientation is only called while a fixed
                        // orientation is in force.
                        if (instance.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                    // Stored even when no turn was detected, so each comparison is against the
                    // previous kept reading, not the first one.
                    lastSensorX = x;
                    lastSensorY = y;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Routes each clickable control by view id. The title text only reaches here while
     * updateRoleIcon has given it this listener, which happens for users with a role above 0.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.elnoren.mobile.R.id.iv_addNote) {
                openInvitePage();
            } else if (id == com.elnoren.mobile.R.id.iv_back) {
                onBackPressed();
            } else if (id == com.elnoren.mobile.R.id.iv_oritation) {
                // Same path as the manager's refresh callback: flips the requested orientation
                // based on channelState.
                onDataRefreshed();
            } else if (id == com.elnoren.mobile.R.id.iv_voice) {
                // The voice button's activated state mirrors speakerphone on, so a tap moves audio
                // to the other output.
                if (voiceButton.isActivated()) {
                    switchToEarpiece();
                } else {
                    switchToSpeakerphone();
                }
            } else if (id == com.elnoren.mobile.R.id.rl_camera) {
                if (manager != null) {
                    manager.switchCamera();
                }
            } else if (id == com.elnoren.mobile.R.id.rl_chat) {
                // Without a group id there is no chat to open yet, so the tap only loads room
                // info, which hands the group id to the manager; a later tap then reaches
                // connectIm.
                if (TextUtils.isEmpty(manager.groupId)) {
                    fetchRoomInfo(true);
                } else {
                    connectIm();
                }
            } else if (id == com.elnoren.mobile.R.id.rl_close) {
                moreMenu.setVisibility(View.GONE);
            } else if (id == com.elnoren.mobile.R.id.rl_member) {
                // Opens the member list on its page 1, bringing an existing instance to the front.
                Intent intent = new Intent(LesssonOnlineActivitySw.this, LessonMemberSwActivity.class);
                intent.putExtra("currentPage", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                LesssonOnlineActivitySw.this.startActivity(intent);
            } else if (id == com.elnoren.mobile.R.id.rl_more) {
                moreMenu.setVisibility(moreMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else if (id == com.elnoren.mobile.R.id.rl_screen_share) {
                toggleScreenShare();
            } else if (id == com.elnoren.mobile.R.id.rl_setting) {
                // Opens a web page built from the meeting uuid, and only once the manager has one.
                if (!TextUtils.isEmpty(LessonOnlineManager.create(LesssonOnlineActivitySw.this).getMeetingUuid())) {
                    openWebPage(String.format("https://meeting.example/app/meetSet/index?uuid=%s",
                            LessonOnlineManager.create(LesssonOnlineActivitySw.this).getMeetingUuid()), null);
                }
            } else if (id == com.elnoren.mobile.R.id.rl_video || id == com.elnoren.mobile.R.id.rl_video_bottom) {
                toggleVideo();
            } else if (id == com.elnoren.mobile.R.id.tv_right) {
                // Only the creator recorded in the cache gets the popup that can end the meeting;
                // everyone else just confirms leaving.
                if (TextUtils.equals(LessonOnlineCache.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    showExitPopup();
                } else {
                    showLeaveConfirm();
                }
            } else if (id == com.elnoren.mobile.R.id.tv_tile) {
                showShareDialog();
            } else if (id == com.elnoren.mobile.R.id.vg_mic) {
                // An activated mic label means the local user carries status 2, so the tap turns
                // audio on; otherwise it turns audio off.
                if (micText.isActivated()) {
                    setAudioEnabled(true);
                } else {
                    setAudioEnabled(false);
                }
            }
        }
    };

    /**
     * Hides the bars for full screen, but only while some screen is shared. It is what the delayed
     * MSG_HIDE_TOOLBAR runs, so any pending timer is removed first and no new one is scheduled
     * here.
     */
    private void enterFullScreen() {
        handler.removeMessages(MSG_HIDE_TOOLBAR);
        if (!LessonOnlineCache.getInstance().isScreenShared()) {
            return;
        }
        for (View view : hideableViews) {
            view.setVisibility(View.GONE);
        }
        moreMenu.setVisibility(View.GONE);
        addNoteButton.setVisibility(View.GONE);
        setWindowFullScreen(true);
        speakerListText.setVisibility(View.GONE);
        fullScreen = true;
        syncFullScreenView();
        updatePageIndicator();
        updateOrientationButton();
    }

    /**
     * Flips between full screen and visible bars through setFullScreenMode.
     */
    private void toggleFullScreen() {
        setFullScreenMode(!fullScreen);
    }

    /**
     * Shows or hides the bars and the window full-screen flag whether or not a screen is shared.
     * Leaving full screen starts a fresh 10-second timer whose message calls enterFullScreen, so
     * the bars hide again by themselves while a screen is still shared.
     */
    private void setFullScreenMode(boolean enable) {
        // Removing first keeps at most one hide timer pending.
        handler.removeMessages(MSG_HIDE_TOOLBAR);
        for (View view : hideableViews) {
            view.setVisibility(enable ? View.GONE : View.VISIBLE);
        }
        if (enable) {
            moreMenu.setVisibility(View.GONE);
        }
        addNoteButton.setVisibility(enable ? View.GONE : View.VISIBLE);
        setWindowFullScreen(enable);
        speakerListText.setVisibility(View.GONE);
        fullScreen = enable;
        if (!enable) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, 10000);
        }
        syncFullScreenView();
        updatePageIndicator();
        updateOrientationButton();
    }

    /**
     * Passes the flag to the pager's main view, if the adapter has created one, so it can lay
     * itself out for full screen.
     */
    private void syncFullScreenView() {
        if (pageAdapter != null) {
            MeetMainView meetMainView = pageAdapter.getMainView();
            if (meetMainView != null) {
                meetMainView.setIsFullScreen(fullScreen);
            }
        }
    }

    /**
     * Wraps the base context with the app's chosen language before the activity uses it; without a
     * valid language string from LanguageUtils the system context is kept.
     */
    @Override
    public void attachBaseContext(Context base) {
        base = TextChecker.isValid(LanguageUtils.getLanguage(base).toString()) ? LanguageUtils.wrapContext(base) : base;
        super.attachBaseContext(base);
    }

    /**
     * Opens the class chat at once when the locally stored group already has an owner; otherwise
     * asks the server first.
     */
    private void openGroupChat() {
        GroupInfo group = ImHelper.getLocalGroup(manager.groupId);
        if (group != null && !TextUtils.isEmpty(group.getOwner())) {
            openChat();
        } else {
            fetchGroupAndOpenChat();
        }
    }

    /**
     * Loads the group on the shared executor and returns to the UI thread in onPostExecute. A
     * failed fetch returns null and is handled like a group without an owner: a toast is shown
     * instead of opening the chat.
     */
    private void fetchGroupAndOpenChat() {
        new AsyncTask<Void, Void, EMGroup>() {
            @Override
            public EMGroup doInBackground(Void... params) {
                try {
                    return ImHelper.fetchGroup(manager.groupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onPostExecute(EMGroup imGroup) {
                if (imGroup == null || TextUtils.isEmpty(imGroup.getOwner())) {
                    //不是本班级群
                    ToastUtils.showText(LesssonOnlineActivitySw.this, getString(com.elnoren.mobile.R.string.course_online_other_class_tip));
                } else {
                    openChat();
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Sets channelState to 1, then follows one of two paths chosen by fromPop. With fromPop the
     * controls are restored from LessonOnlineCache. Otherwise the tokens, urls and limits gathered
     * in onCreate or fetchRoomInfo are handed to the manager and initRtm is called, so those
     * fields must be filled before this runs.
     */
    private void joinMeeting() {
        LessonOnlineManager.channelState = 1;
        if (fromPop) {
            if (TextUtils.equals(LessonOnlineCache.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                rightText.setText(com.elnoren.mobile.R.string.ys_end);
                updateHostControls(2);
            }
            updateMemberCount(LessonOnlineCache.getInstance().getUsers().size());
            UserStatusData self = LessonOnlineCache.getInstance().getUser(LessonOnlineCache.getInstance().localUid);
            int role = self == null ? 0 : self.getRole();
            // The title's activated flag is set opposite to what updateRoleIcon would set, because
            // updateRoleIcon returns early when the flag already matches the role; this forces the
            // call below to apply the icon and listener. Example: role 2 sets it false, then
            // updateRoleIcon sets it true and adds the QR icon.
            if (role > 0) {
                titleText.setActivated(false);
            } else {
                titleText.setActivated(true);
            }
            bindPinnedUser(self);
            if (self != null) {
                updateMuteState(self);
                updateVideoState(self);
                updateRoleIcon(self);
            }
            UserStatusData screenSharingUser = LessonOnlineCache.getInstance().getScreenShareUser();
            // The share button shows sharing only when the sharing user's uid equals the local
            // screen uid; a share by someone else leaves it off.
            if (screenSharingUser == null || screenSharingUser.mUid != LessonOnlineCache.getInstance().localScreenUid) {
                setScreenShareState(false);
            } else {
                setScreenShareState(true);
            }
        } else {
            // hosterLimit falls back to 10000 when the intent leaves it out, the same default
            // fetchRoomInfo uses.
            int hosterLimit = getIntent().getIntExtra("hosterLimit", 10000);
            manager.setMaxVideoCount(hosterLimit);
            manager.setStrikeUrls(statPointerUrl, statTalkPointerUrl, sharePointerUrl);
            manager.setRtcConfig(rtcAppId, rtcVideoToken, rtmVideoToken, rtcScreenToken, channel, courseId, uuid, audioStatus, videoStatus, classId, compareMemLimit, compareChosenMemLimit);
            manager.initRtm(this);
            updateMemberCount(LessonOnlineCache.getInstance().getUsers().size());
        }
    }

    /**
     * Returns the TextureView held by the local user's cache entry, or null while the cache has no
     * local user.
     */
    private TextureView getSelfVideoView() {
        UserStatusData selfData = LessonOnlineCache.getInstance().getUser(LessonOnlineCache.getInstance().localUid);
        if (selfData != null) {
            return selfData.mView;
        } else {
            return null;
        }
    }

    /**
     * Maps enabled onto the manager's mute flag: enabled true calls muteLocalAudio(false).
     */
    private void setAudioEnabled(boolean enabled) {
        manager.muteLocalAudio(!enabled);
    }

    /**
     * Uses the text's activated flag as the current sharing state and only changes the icon and
     * label when that state changes; toggleScreenShare reads the same flag to choose start or
     * stop.
     */
    private void setScreenShareState(boolean isSharing) {
        if (isSharing != screenShareText.isActivated()) {
            screenShareText.setActivated(isSharing);
            if (isSharing) {
                screenShareText.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.ic_conference_screen_share, 0, 0);
                screenShareText.setText(getString(com.elnoren.mobile.R.string.course_online_screen_share_now));
            } else {
                screenShareText.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.ic_conference_screen_unshare, 0, 0);
                screenShareText.setText(getString(com.elnoren.mobile.R.string.course_online_screen_share));
            }
        }
    }

    private boolean hasScreenShare() {
        return LessonOnlineCache.getInstance().getScreenShareUser() != null;
    }

    /**
     * Finds views, wires listeners and builds the pager, then creates the manager, sets the audio
     * route and starts observing the cache's user list. The pager and instance must exist before
     * the LiveData observer can fire, and the manager must exist before initPermissions uses it.
     */
    private void initViews() {
        instance = this;
        rootLayout = findViewById(com.elnoren.mobile.R.id.layout_root);
        topLayout = findViewById(com.elnoren.mobile.R.id.rl_top);
        titleLayout = findViewById(com.elnoren.mobile.R.id.rl_title);
        // Read before updateTitlePadding changes the padding, so the layout's value is kept for
        // portrait.
        topPadding = titleLayout.getPaddingTop();
        statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        // The window is laid out under the status bar (see onCreate), so the top bar is pushed
        // down by the status bar height.
        topLayout.setPadding(0, statusBarHeight, 0, 0);
        updateTitlePadding(1);
        bottomLayout = findViewById(com.elnoren.mobile.R.id.ll_bottom);
        orientationButton = findViewById(com.elnoren.mobile.R.id.iv_oritation);

        addNoteButton = findViewById(com.elnoren.mobile.R.id.iv_addNote);

        voiceButton = findViewById(com.elnoren.mobile.R.id.iv_voice);
        voiceButton.setOnClickListener(clickListener);

        backButton = findViewById(com.elnoren.mobile.R.id.iv_back);
        titleText = findViewById(com.elnoren.mobile.R.id.tv_tile);
        titleText.setActivated(false);

        timeText = findViewById(com.elnoren.mobile.R.id.tv_time);
        rightText = findViewById(com.elnoren.mobile.R.id.tv_right);
        rightText.setText(com.elnoren.mobile.R.string.course_online_leave);

        micStatusView = findViewById(com.elnoren.mobile.R.id.iv_mic);
        micText = findViewById(com.elnoren.mobile.R.id.tv_mic);
        // Starts activated; updateMuteState only changes the label when this flag flips.
        micText.setActivated(true);
        cameraLayout = findViewById(com.elnoren.mobile.R.id.rl_camera);

        moreLayout = findViewById(com.elnoren.mobile.R.id.rl_more);
        // The more button stays hidden until updateHostControls sees a role above 0.
        moreLayout.setVisibility(View.GONE);
        moreLayout.setOnClickListener(clickListener);

        closeLayout = findViewById(com.elnoren.mobile.R.id.rl_close);
        closeLayout.setOnClickListener(clickListener);
        settingLayout = findViewById(com.elnoren.mobile.R.id.rl_setting);
        settingLayout.setOnClickListener(clickListener);

        moreMenu = findViewById(com.elnoren.mobile.R.id.ll_more);
        moreMenu.setVisibility(View.GONE);

        cameraLayout.setOnClickListener(clickListener);
        // The camera switch stays hidden until updateVideoState finds status 1 absent on the local
        // user.
        cameraLayout.setVisibility(View.GONE);
        screenShareText = findViewById(com.elnoren.mobile.R.id.tv_screen_share);
        videoBottomLayout = findViewById(com.elnoren.mobile.R.id.rl_video_bottom);
        videoBottomLayout.setVisibility(View.VISIBLE);
        videoBottomLayout.setOnClickListener(clickListener);
        videoBottomText = findViewById(com.elnoren.mobile.R.id.tv_video_bottom);
        // Starts activated to match the status-1-present branch of updateVideoState, so the first
        // update only changes views when status 1 is absent.
        videoBottomText.setActivated(true);

        videoText = findViewById(com.elnoren.mobile.R.id.tv_video);

        // 显示人数
        memberCountText = findViewById(com.elnoren.mobile.R.id.tv_member);

        videoText = findViewById(com.elnoren.mobile.R.id.tv_video);
        videoText.setActivated(true);
        loadingView = findViewById(com.elnoren.mobile.R.id.viewLoading);
        // Shown only while the uplink quality is reported bad.
        loadingView.setVisibility(View.GONE);
        loadingText = loadingView.findViewById(com.elnoren.mobile.R.id.tvLoading);

        loadingText.setText(com.elnoren.mobile.R.string.course_online_no_net_notice);

        pageIndicator = findViewById(com.elnoren.mobile.R.id.vIndicator);
        viewPager = findViewById(com.elnoren.mobile.R.id.viewPager);
        chatLayout = findViewById(com.elnoren.mobile.R.id.rl_chat);
        memberLayout = findViewById(com.elnoren.mobile.R.id.rl_member);
        screenShareLayout = findViewById(com.elnoren.mobile.R.id.rl_screen_share);
        videoLayout = findViewById(com.elnoren.mobile.R.id.rl_video);
        micLayout = findViewById(com.elnoren.mobile.R.id.vg_mic);
        chatLayout.setOnClickListener(clickListener);
        memberLayout.setOnClickListener(clickListener);
        screenShareLayout.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        micLayout.setOnClickListener(clickListener);

        // 隐藏视图
        hideableViews.add(topLayout);
        // Only the top and bottom bars are in this list; the more menu, add-note button and
        // speaking line are handled separately by the full-screen methods.
        hideableViews.add(bottomLayout);

        pageAdapter = new MeetPagerAdapter(this);
        pageAdapter.setListener(this);
        // Hands the adapter the same list instance that rebuildPages refills.
        pageAdapter.setSourcePages(pageList);
        viewPager.setAdapter(pageAdapter);
        viewPager.setViewTouchListener(new MeetViewPager.ViewTouchListener() {
            @Override
            public boolean onViewTouched() {
                // A touch toggles full screen while another user's screen is shown or while
                // already in full screen. It is reported as consumed only in the first case, so
                // other touches still reach the pager.
                boolean handled = isOtherUserSharing();
                if (handled || fullScreen) {
                    toggleFullScreen();
                    return handled;
                } else {
                    return false;
                }
            }

            @Override
            public boolean isOtherUserSharing() {
                // 屏幕共享且当前画面对方正在共享不是我的画面
                UserStatusData shareUser = LessonOnlineCache.getInstance().getScreenShareUser();

                return shareUser != null && LessonOnlineCache.getInstance().localScreenUid != shareUser.mUid;
            }
        });
        // Keeps one page on each side alive; updateVisibleUsers still mutes video on every page
        // except the selected one.
        viewPager.setOffscreenPageLimit(1);
        pageIndicator.setViewPager(viewPager);
        // The indicator forwards the pager's page events to this activity's onPageSelected.
        pageIndicator.setOnPageChangeListener(this);

        chatText = findViewById(com.elnoren.mobile.R.id.tv_chat);
        speakerListText = findViewById(com.elnoren.mobile.R.id.tv_speeker_list);
        speakerListText.setVisibility(View.GONE);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) speakerListText.getLayoutParams();
        // Moves the speaking line down by the status bar height for the same reason as the top bar
        // padding; the params object is changed in place before the first layout.
        layoutParams.topMargin = layoutParams.topMargin + statusBarHeight;

        fullscreenButton = findViewById(com.elnoren.mobile.R.id.iv_fullscreen);
        fullscreenButton.setVisibility(View.GONE);

        backButton.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        addNoteButton.setOnClickListener(clickListener);
        fullscreenButton.setOnClickListener(clickListener);
        orientationButton.setOnClickListener(clickListener);

        unreadText = findViewById(com.elnoren.mobile.R.id.tv_unread);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Must be created before initMicState, initAudioRoute and the observer below, which all
        // use the manager.
        manager = LessonOnlineManager.create(this);

        // A fresh join forces the speakerphone; with fromPop the current audio route is kept.
        if (!fromPop) {
            switchToSpeakerphone();
        }

        initMicState();
        // A plugged-in headset then overrides that by showing the headset icon and disabling the
        // voice button.
        initAudioRoute();

        manager.addListener(this);

        // Each change to the cached user list first pins the local user if none is pinned, then
        // either forces portrait in landscape without a screen share, or adjusts the sensor and
        // rebuilds the pages.
        LessonOnlineCache.getInstance().getUsersLiveData().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> users) {
                if (pinnedUser == null) {
                    UserStatusData user = LessonOnlineCache.getInstance().getLocalUser();
                    bindPinnedUser(user);
                }
                // channelState 2 is set in onConfigurationChanged for landscape, and
                // applyOrientation then requests portrait, so landscape ends once nobody shares a
                // screen; no rebuild is done here because the rotation rebuilds the pages in
                // onConfigurationChanged.
                if (LessonOnlineManager.channelState == 2 && LessonOnlineCache.getInstance().getScreenShareUser() == null) {
                    applyOrientation();
                    unregisterSensor();
                    return;
                }
                if (LessonOnlineCache.getInstance().getScreenShareUser() != null) {
                    // The sensor is only needed while someone else's screen is shown; the local
                    // user's own share does not register it.
                    if (!LessonOnlineCache.isLocalScreenUid(LessonOnlineCache.getInstance().getScreenShareUser().mUid)) {
                        registerSensor();
                    }
                } else {
                    unregisterSensor();
                }
                rebuildPages(users);
            }
        });
    }

    /**
     * Sets the voice button's state from whether a headset is plugged in at startup.
     */
    private void initAudioRoute() {
        if (HeadsetUtils.isHeadsetOn()) {
            onSpeakerOff();
        } else {
            onSpeakerOn();
        }
    }

    /**
     * Returns true when the new pages differ from the current ones in count, by a null entry, or
     * by isChangeUser at the same index, and also for a null list; rebuildPages stops early when
     * this is false, so the adapter is not refreshed for nothing.
     */
    private boolean isPagesChanged(List<PageViewData> pageList) {
        if (pageList == null) {
            return true;
        }
        if (this.pageList.size() != pageList.size()) {
            return true;
        }
        for (int index = 0; index < this.pageList.size(); index++) {
            PageViewData existPage = this.pageList.get(index);
            PageViewData newPage = pageList.get(index);
            if (existPage == null || newPage == null) {
                return true;
            }
            if (existPage.isChangeUser(newPage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores null and keeps any existing pin. Observers on the previous user's LiveData are
     * removed first so only one user's status drives the controls.
     */
    private void bindPinnedUser(UserStatusData user) {
        if (user != null) {
            if (pinnedUser != null) {
                pinnedUser.getLiveDataStatus().removeObservers(this);
            }
            pinnedUser = user;
            micStatusView.setNomalStaus(true);
            micStatusView.setUserId(pinnedUser.getUid());
            micStatusView.setClickable(false);
            micStatusView.setFrom(1);
            pinnedUser.getLiveDataStatus().observe(this, new Observer<UserStatusData>() {
                @Override
                public void onChanged(@Nullable UserStatusData userStatusData) {
                    updateMuteState(userStatusData);
                    updateVideoState(userStatusData);
                    updateRoleIcon(userStatusData);
                }
            });
        }
    }

    /**
     * Sets the first mic view from the intent's audioStatus on a fresh join: 1 gives volume 0 and
     * the mute label, any other value gives volume -1 and the unmute label. With fromPop only the
     * mic view's origin is set, and the label is left to the pinned user's status.
     */
    private void initMicState() {
        micStatusView.setFrom(1);
        if (!fromPop) {
            if (audioStatus == 1) {
                micStatusView.setVolume(0);
                micText.setText(com.elnoren.mobile.R.string.course_online_mute_voice);
            } else {
                micStatusView.setVolume(-1);
                micText.setText(com.elnoren.mobile.R.string.course_online_unmute_voice);
            }
        }
    }

    /**
     * Uses micText's activated flag as a cache, so the label is only rewritten when status 2
     * appears on or leaves the user.
     */
    private void updateMuteState(UserStatusData userData) {
        if (userData.containStatus(2)) {
            if (!micText.isActivated()) {
                micText.setActivated(true);
                micText.setText(getString(com.elnoren.mobile.R.string.course_online_unmute_voice));
            }
        } else {
            if (micText.isActivated()) {
                micText.setActivated(false);
                micText.setText(getString(com.elnoren.mobile.R.string.course_online_mute_voice));
            }
        }
    }

    /**
     * Same caching with videoText's flag for status 1. The camera switch button is shown only when
     * status 1 is absent, and both video buttons are kept in step.
     */
    private void updateVideoState(UserStatusData userData) {
        if (userData.containStatus(1)) {
            if (!videoText.isActivated()) {
                videoText.setActivated(true);
                videoBottomText.setActivated(true);
                cameraLayout.setVisibility(View.GONE);
                videoText.setText(getString(com.elnoren.mobile.R.string.course_online_open_video));
                videoText.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.ic_conference_video_closed, 0, 0);

                videoBottomText.setText(getString(com.elnoren.mobile.R.string.course_online_open_video));
                videoBottomText.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.ic_conference_video_closed, 0, 0);
            }
        } else {
            if (videoText.isActivated()) {
                cameraLayout.setVisibility(View.VISIBLE);
                videoText.setActivated(false);
                videoText.setText(getString(com.elnoren.mobile.R.string.course_online_close_video));
                videoText.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.ic_conference_video, 0, 0);
                videoBottomText.setActivated(false);
                videoBottomText.setText(getString(com.elnoren.mobile.R.string.course_online_close_video));
                videoBottomText.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.ic_conference_video, 0, 0);
            }
        }
    }

    /**
     * Called by the adapter after page data changes. While a screen is shared and the bars are
     * visible, a 10-second hide timer starts; when sharing has stopped, full screen is left so the
     * bars come back.
     */
    @Override
    public void onPagesUpdated(List<PageViewData> pages) {
        Logger.debug("LessonOnlineManager", "------onAdapterDataChanged---------");
        refreshLayout();
        if (LessonOnlineCache.getInstance().isScreenShared()) {
            if (!fullScreen) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, 10000);
            }
        } else {
            if (fullScreen) {
                setFullScreenMode(false);
            }
        }
    }

    /**
     * Builds the speaking line from a volume report on the UI thread. Names come from camera uids,
     * skipping screen uids, the local user while it has status 2, one-digit uids and volumes of 20
     * or less; the line is then shown, or hidden two seconds later when nobody qualifies.
     */
    private void showSpeakingUsers(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                    return;
                }

                if (speakers != null && speakers.length > 0) {
                    StringBuilder uids = new StringBuilder();
                    for (int index = 0; index < speakers.length; index++) {
                        IRtcEngineEventHandler.AudioVolumeInfo speaker = speakers[index];
                        if (!LessonOnlineCache.isScreenUid(speaker.uid)) {
                            // Uid 0 and the local uid are both treated as the local user.
                            if ((speaker.uid == 0 || speaker.uid == LessonOnlineCache.getInstance().localUid)) {
                                UserStatusData selfData = LessonOnlineCache.getInstance().getLocalUser();
                                if (selfData != null) {
                                    if (selfData.containStatus(2)) {
                                        continue;
                                    }
                                }
                            }
                            String uid = "" + speaker.uid;
                            Logger.debug("LesssonOnlineActivitySw", "" + uid + "-------volume=======" + speaker.volume);
                            // Example: uid 7 is skipped because its text has one character, and
                            // uid 1024 at volume 15 is skipped because 15 is not above 20; uid
                            // 1024 at volume 40 is named.
                            if (uid.length() > 1 && speaker.volume > 20) {
                                if (!TextUtils.isEmpty(uid)) {
                                    ContactPersonInfo contact = getContactInfo(uid);
                                    // When the local contact store has no entry, a placeholder
                                    // holding the uid is used and lookupContact starts a load that
                                    // later edits the shown line.
                                    if (contact == null) {
                                        contact = new ContactPersonInfo();
                                        contact.setUid(uid);
                                        lookupContact(uid);
                                    }
                                    uids.append(contact.getShowName());
                                    uids.append(",");
                                }
                            }
                        }
                    }
                    String toShow = "";
                    if (!TextUtils.isEmpty(uids)) {
                        // Drops the trailing comma: text "a,b," becomes "a,b".
                        toShow = uids.substring(0, uids.length() - 1);
                    }
                    if (!TextUtils.isEmpty(toShow)) {
                        // Cancels a pending hide so a current speaker stays visible.
                        handler.removeMessages(MSG_HIDE_SPEAKING);
                        speakerListText.setText(getString(com.elnoren.mobile.R.string.course_online_speeking) + toShow);
                        // The line is only visible on the main page outside full screen;
                        // onPageSelected applies the same rule on page changes.
                        if (currentPage == 0 && !fullScreen) {
                            speakerListText.setVisibility(View.VISIBLE);
                        } else {
                            speakerListText.setVisibility(View.GONE);
                        }
                    } else {
                        // 两秒隐藏
                        handler.sendEmptyMessageDelayed(MSG_HIDE_SPEAKING, 2000);
                    }
                } else {
                    // 两秒隐藏
                    handler.sendEmptyMessageDelayed(MSG_HIDE_SPEAKING, 2000);
                }
            }
        });
    }

    /**
     * Turns the cached user list into pager pages and pushes them to the adapter only when they
     * changed. It works on a copy, drops null users and users with status 1, sorts with
     * userComparator, then builds page 0 holding only the sharing user (or nothing), followed in
     * portrait by pages of four. Example: ten users left in portrait give the main page plus pages
     * of 4, 4 and 2; in landscape only the main page is built.
     */
    private void rebuildPages(List<UserStatusData> newUsers) {
        List<PageViewData> pages = new ArrayList<>();
        List<UserStatusData> users = new ArrayList<>(newUsers);

        // Iterates backwards so removing at index does not skip the next element.
        for (int index = users.size() - 1; index >= 0; index--) {
            UserStatusData user = users.get(index);
            if (user != null) {
                if (user.containStatus(1)) {
                    users.remove(index);
                }
            } else {
                users.remove(index);
            }
        }
        boolean sorted = false;
        // Any exception from the sort is logged and the sort retried, up to five attempts; if none
        // succeeds the method returns and the current pages stay.
        for (int index = 0; index < 5 && !sorted; index++) {
            try {
                Collections.sort(users, userComparator);
                sorted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!sorted) {
            return;
        }
        UserStatusData sharingUser = LessonOnlineCache.getInstance().getScreenShareUser();
        // 主屏画面单独一个页面
        PageViewData mainPage = new PageViewData();
        pages.add(mainPage);
        if (sharingUser != null) {
            mainPage.add(0, sharingUser);
        }
        if (LessonOnlineManager.channelState != 2) {
            for (int index = 0; index < users.size(); index += 4) {
                PageViewData page = new PageViewData();
                pages.add(page);
                for (int childIndex = 0; childIndex < 4; childIndex++) {
                    int userIndex = index + childIndex;
                    if (userIndex < users.size()) {
                        page.add(users.get(userIndex));
                    }
                }
            }
        }
        if (!isPagesChanged(pages)) {
            return;
        }
        // Page count before the refresh, used below to detect the step from one page to several.
        int oldPageSize = pageList.size();
        pageList.clear();
        pageList.addAll(pages);
        // Runs after the list is refilled so video muting follows the new page layout.
        updateVisibleUsers();
        pageAdapter.notifyDataSetChanged();
        pageIndicator.notifyDataSetChanged();
        // When, in portrait with no screen share, the pages first grow from one to more than one
        // while page 0 is showing, the pager moves to page 1 so the user grid appears instead of
        // the empty main page.
        if (LessonOnlineManager.channelState == 1
                && LessonOnlineCache.getInstance().getScreenShareUser() == null && pageList.size() > 1 && oldPageSize <= 1) {
            if (currentPage == 0) {
                viewPager.setCurrentItem(1, true);
            }
        }
    }

    /**
     * Hidden without an adapter, in full screen, or with one page or fewer, since there is nothing
     * to page between.
     */
    private void updatePageIndicator() {
        if (pageAdapter == null) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            if (fullScreen || (pageAdapter != null && pageAdapter.getCount() <= 1)) {
                pageIndicator.setVisibility(View.GONE);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Example: 37 gives the label followed by (37), 612 gives (500+), and 0 or a negative count
     * gives the label alone.
     */
    private void updateMemberCount(int count) {
        if (count <= 0) {
            memberCountText.setText(getString(com.elnoren.mobile.R.string.course_online_member));
        } else if (count > 500) {
            memberCountText.setText(getString(com.elnoren.mobile.R.string.course_online_member) + "(500+)");
        } else {
            memberCountText.setText(getString(com.elnoren.mobile.R.string.course_online_member) + "(" + count + ")");
        }
    }

    private void refreshLayout() {
        updateOrientationButton();
        updatePageIndicator();
    }

    /**
     * The orientation button never shows in full screen; it always shows when landscape is the
     * requested orientation, so the user can go back; otherwise it shows only on page 0 while a
     * screen is shared.
     */
    private void updateOrientationButton() {
        if (!fullScreen) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                orientationButton.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() != 0) {
                orientationButton.setVisibility(View.GONE);
            } else if (LessonOnlineCache.getInstance().isScreenShared()) {
                orientationButton.setVisibility(View.VISIBLE);
            } else {
                orientationButton.setVisibility(View.GONE);
            }
        } else {
            orientationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Orientation 2, passed for landscape, drops the title's top padding; any other value restores
     * the padding captured in initViews.
     */
    private void updateTitlePadding(int orientation) {
        if (orientation == 2) {
            titleLayout.setPadding(0, 0, 0, titleLayout.getPaddingBottom());
        } else {
            titleLayout.setPadding(0, topPadding, 0, titleLayout.getPaddingBottom());
        }
    }

    /**
     * sensor stays null on devices without an accelerometer, and the register and unregister
     * methods below then do nothing.
     */
    public void initSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void registerSensor() {
        if (sensor != null)
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterSensor() {
        if (sensor != null)
            sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Sets the window to draw under a transparent status bar and stay on over the lock screen,
     * copies the meeting parameters from the intent, then runs initSensor, initViews and
     * initPermissions in that order: the views' observer may register the sensor, and the
     * permission result uses the manager created in initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SwipeBackManager.get(this).setSwipeEnabled(false);
        setContentView(com.elnoren.mobile.R.layout.activity_lesson_online_sw);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        channel = getIntent().getStringExtra("channel");
        rtcVideoToken = getIntent().getStringExtra("rtc_video_token");
        rtcScreenToken = getIntent().getStringExtra("rtc_screen_token");
        rtmVideoToken = getIntent().getStringExtra("rtm_video_token");

        statPointerUrl = getIntent().getStringExtra("statPointerURL");
        statTalkPointerUrl = getIntent().getStringExtra("statTalkPointerURL");
        sharePointerUrl = getIntent().getStringExtra("sharePointerURL");

        rtcAppId = getIntent().getStringExtra("rtc_appid");
        courseId = getIntent().getStringExtra("courseid");
        classId = getIntent().getStringExtra("classid");
        uuid = getIntent().getStringExtra("uuid");
        fromPop = getIntent().getBooleanExtra("fromPop", false);
        audioStatus = getIntent().getIntExtra("audioStatus", 0);
        videoStatus = getIntent().getIntExtra("videoStatus", 0);
        // The defaults of 500 match the fields' initial values.
        compareMemLimit = getIntent().getIntExtra("compareMemLimit", 500);
        compareChosenMemLimit = getIntent().getIntExtra("compareChosenMemLimit", 500);
        initSensor();
        initViews();
        initPermissions();

        // Receives MeetingEndEvent and UnreadMessageEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Requests camera, microphone and storage permission, collecting one result per permission
     * until all three have arrived. With all granted, a fresh join with no video token triggers a
     * room-info fetch that joins once tokens arrive; otherwise the meeting is joined at once and
     * room info is fetched without tokens when no group id is known. With any denied, a toast is
     * shown for each denied permission and the screen closes.
     */
    private void initPermissions() {
        permissionRequest = new PermissionRequester(this);
        List<PermissionResult> permissions = new ArrayList<>(3);
        permissionRequest.requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(result -> {
                    permissions.add(result);
                    if (permissions.size() == 3) {
                        // Results are read by index in request order; in the denied branch the
                        // name checks pair each toast with its permission.
                        if (permissions.get(0).granted && permissions.get(1).granted && permissions.get(2).granted) {
                            if (TextUtils.isEmpty(rtcVideoToken) && !fromPop) {
                                fetchRoomInfo(false);
                            } else {
                                joinMeeting();
                                // fetchRoomInfo(true) skips the token part, so it only fills
                                // meeting details such as the group id, QR code and creator.
                                if (!fromPop && TextUtils.isEmpty(manager.groupId)) {
                                    fetchRoomInfo(true);
                                }
                            }
                        } else {
                            boolean accessCamera = !permissions.get(0).granted;
                            if (Manifest.permission.CAMERA.equals(permissions.get(0).name) & accessCamera) {
                                ToastUtils.showRes(this, com.elnoren.mobile.R.string.public_permission_camera);
                            }
                            boolean accessAudio = !permissions.get(1).granted;
                            if (accessAudio & Manifest.permission.RECORD_AUDIO.equals(permissions.get(1).name)) {
                                ToastUtils.showRes(this, com.elnoren.mobile.R.string.public_permission_record_audio);
                            }
                            boolean externalPermission = !permissions.get(2).granted;
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions.get(2).name) & externalPermission) {
                                ToastUtils.showRes(this, com.elnoren.mobile.R.string.public_permission_external_storage_failed);
                            }
                            finish();
                        }
                    }
                });
    }

    @Subscribe
    public void onMeetingEnd(MeetingEndEvent end) {
        finish();
    }

    @Override
    public void onDataRefreshed() {
        applyOrientation();
    }

    @Override
    public void onBackPressed() {
        checkOverlayPermissionAndExit();
    }

    /**
     * Handles rotation in place: re-applies the language, sets channelState to 2 for landscape or
     * 1 otherwise, adjusts the orientation icon and title padding, then builds a new adapter,
     * rebuilds the pages under the new layout rule and attaches it, and finally leaves full
     * screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtils.applyLanguage(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LessonOnlineManager.channelState = 2;
            orientationButton.setImageResource(com.elnoren.mobile.R.drawable.icon_meet_oritation_change_land);
            updateTitlePadding(2);
        } else {
            orientationButton.setImageResource(com.elnoren.mobile.R.drawable.icon_meet_oritation_change);
            LessonOnlineManager.channelState = 1;
            updateTitlePadding(1);
        }
        pageAdapter = new MeetPagerAdapter(this);
        pageAdapter.setListener(this);
        // rebuildPages runs before setSourcePages, so the new adapter receives the already
        // refilled list.
        rebuildPages(LessonOnlineCache.getInstance().getUsers());
        pageAdapter.setSourcePages(pageList);
        viewPager.setAdapter(pageAdapter);
        // Leaving full screen after rotating also starts the 10-second hide timer.
        setFullScreenMode(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exitPopup != null) {
            exitPopup.dismiss();
        }
        // Removes the listener and bus registration so manager callbacks and events no longer
        // reach the closed screen.
        manager.removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMeetingMsgUnread(UnreadMessageEvent event) {
        // Waits 100 ms before reading the count, and ignores events for conversations other than
        // the meeting group.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(event.getConversationId(), manager.groupId)) {
                    refreshUnreadCount();
                }
            }
        }, 100);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (currentPage == 0) {
            if (!TextUtils.isEmpty(speakerListText.getText()) && !fullScreen) {
                speakerListText.setVisibility(View.VISIBLE);
            } else {
                speakerListText.setVisibility(View.GONE);
            }
        } else {
            speakerListText.setVisibility(View.GONE);
        }

        updateOrientationButton();
        updateVisibleUsers();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor updates while the screen is not in front; onResume registers them again
        // when someone else is sharing.
        unregisterSensor();
    }

    @Override
    public void onResume() {
        // Hides the floating view, if shown when the screen was left, and refreshes the unread
        // badge before resuming.
        manager.hideFloatView();
        refreshUnreadCount();
        super.onResume();
        if (LessonOnlineCache.getInstance().getScreenShareUser() != null) {
            if (!LessonOnlineCache.isLocalScreenUid(LessonOnlineCache.getInstance().getScreenShareUser().mUid)) {
                registerSensor();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        manager.hideFloatView();
    }

    @Override
    public void onSwipeToCloseBefore() {
        // Swipe-to-close is disabled in onCreate, but any swipe callback still goes through the
        // back flow.
        onBackPressed();
    }

    @Override
    public void onRemoteVideoAdded(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-posts the new remote uid as a RemoteVideoEvent from the UI thread for other
                // subscribers.
                EventBus.getDefault().post(new RemoteVideoEvent(uid));
            }
        });
    }

    @Override
    public void onVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        showSpeakingUsers(speakers, totalVolume);
    }

    /**
     * Requests the orientation opposite to the current channelState: 2 (landscape) asks for
     * portrait, anything else asks for landscape.
     */
    private void applyOrientation() {
        if (LessonOnlineManager.channelState == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void openWebPage(String url, String title) {
        if (!StringUtils.isHttpUrl(url) && !StringUtils.isHttpsUrl(url)) {
            url = "http://" + url;
        }
        Intent intent = new Intent(this, MeetingWebViewActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Shows the invite dialog when both the QR code url and the meeting code are known; otherwise
     * only loads room info without tokens, so the dialog appears on a later tap.
     */
    private void showShareDialog() {
        if (!TextUtils.isEmpty(manager.qrCodeUrl) && !TextUtils.isEmpty(manager.meetingCode)) {
            InviteCodeDialog dialog = new InviteCodeDialog(this);
            dialog.setInviteInfo(manager.meetingCode, manager.qrCodeUrl);
            dialog.setWebPage(manager.attWebPage);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            fetchRoomInfo(true);
        }
    }

    /**
     * Shows the floating view before opening the share screen with this meeting's channel name.
     */
    private void openInvitePage() {
        manager.showFloatView();
        NoteShareLauncher.start(this, null, 11,
                manager.getChannelName(), null, false, true, true, true, true,
                null, false, -1, "", null, null, "", "", "", 0, "");
    }

    /**
     * Non-cancellable dialog; only the leave button leaves the channel, quietly, and closes the
     * screen.
     */
    private void showLeaveConfirm() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(com.elnoren.mobile.R.string.course_online_sure_to_leave));
        dialog.setCancelable(false);
        dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton(com.elnoren.mobile.R.string.course_online_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                leaveMeeting();
            }
        }).show();
    }

    private void leaveMeeting() {
        manager.leaveChannelQuietly();
        finish();
    }

    /**
     * Reuses one popup per activity but sets a new listener each time; ending the meeting and
     * leaving both close the screen, and cancel does nothing. The popup is registered with
     * PopupWindowManager and dismissed in onDestroy.
     */
    private void showExitPopup() {
        if (exitPopup == null) {
            exitPopup = new ExitMeetingPopup(this);
        }
        exitPopup.setListener(new ExitMeetingPopup.Listener() {
            @Override
            public void onEndMeeting() {
                manager.endMeeting();
                LesssonOnlineActivitySw.this.finish();
            }

            @Override
            public void onLeave() {
                manager.leaveChannelQuietly();
                LesssonOnlineActivitySw.this.finish();
            }

            @Override
            public void onCancel() {
            }
        });
        exitPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupWindowManager.getInstance().register(exitPopup);
    }

    /**
     * Returns true and shows a toast naming the current sharer whenever a screen share is active,
     * using the member's username or else the puid; toggleScreenShare then does not start a share.
     */
    private boolean showSharingConflict() {
        UserStatusData sharingUser = LessonOnlineCache.getInstance().getScreenShareUser();
        if (sharingUser != null) {
            String uid = sharingUser.getPuid();
            LessonMember member = sharingUser.getLessonMember();
            String name = uid;
            if (member != null) {
                name = member.getUsername();
            }
            makeToast(this, name + getString(com.elnoren.mobile.R.string.course_online_sharing_conflict)).show();
            return true;
        }
        return false;
    }

    /**
     * From Android M the floating view needs overlay permission: with it, the view is shown and
     * the screen closes; without it, the system settings page for this package opens and
     * onActivityResult checks again. If settings cannot open, the exception is logged and the
     * screen stays. Older versions show the view and close directly.
     */
    private void checkOverlayPermissionAndExit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(instance)) {
                manager.showFloatView();
                finish();
            } else {
                try {
                    //没有悬浮窗权限,打开系统设置
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + instance.getPackageName()));
                    instance.startActivityForResult(intent, requestCodeOverlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            manager.showFloatView();
            finish();
        }
    }

    /**
     * Builds a centred short toast whose view is a text view with the bg_toast background, 16 by
     * 15 dp padding and width capped at 200 dp.
     */
    private Toast makeToast(Context context, String text) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 100);
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setBackgroundResource(ResourceUtils.getResourceId(context, "drawable", "bg_toast"));
        tv.setTextSize(15);
        tv.setPadding(DisplayUtils.dp2px(context, 16), DisplayUtils.dp2px(context, 15), DisplayUtils.dp2px(context, 16), DisplayUtils.dp2px(context, 15));
        tv.setTextColor(Color.WHITE);
        tv.setMaxWidth(DisplayUtils.dp2px(context, 200));
        tv.setGravity(Gravity.CENTER);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    /**
     * Turns the speakerphone on if it is off, refreshes the manager's wake lock and marks the
     * voice button activated, the state its click handler reads.
     */
    public void switchToSpeakerphone() {
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        manager.refreshWakeLock();

        voiceButton.setImageResource(com.elnoren.mobile.R.drawable.ic_conferencesw_speeker);
        voiceButton.setActivated(true);
    }

    /**
     * Counterpart of switchToSpeakerphone: routes audio to the earpiece and deactivates the
     * button.
     */
    public void switchToEarpiece() {
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        manager.refreshWakeLock();

        voiceButton.setImageResource(com.elnoren.mobile.R.drawable.ic_conferencesw_speeker_ear);
        voiceButton.setActivated(false);
    }

    /**
     * Does nothing until the cache has users and a local video view. With status 1 on the local
     * user the manager's open-video dialog is shown; otherwise muteLocalVideo is called with true,
     * since !containStatus(1) is true in that branch.
     */
    public void toggleVideo() {
        if (LessonOnlineCache.getInstance().getUsers().size() == 0) {
            return;
        }
        TextureView selfVideoView = getSelfVideoView();
        if (selfVideoView == null) {
            return;
        }
        UserStatusData userData = LessonOnlineCache.getInstance().getUser(LessonOnlineCache.getInstance().localUid);
        if (userData != null) {
            if (userData.containStatus(1)) {
                manager.showOpenVideoDialog(this);
            } else {
                manager.muteLocalVideo(!userData.containStatus(1));
            }
        }
    }

    /**
     * The share text's activated flag picks the action: not activated starts a share unless
     * someone else is already sharing; activated stops the share and removes the floating view.
     */
    public void toggleScreenShare() {
        if (!screenShareText.isActivated()) {
            // 判断是否可以共享
            if (showSharingConflict()) {
                return;
            }
            manager.startScreenShare();
        } else {
            manager.stopScreenShare();
            manager.removeFloatView(true);
        }
    }

    @Override
    public void onSpeakerOn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                    return;
                }
                manager.refreshWakeLock();
                voiceButton.setClickable(true);
                if (audioManager.isSpeakerphoneOn()) {
                    voiceButton.setImageResource(com.elnoren.mobile.R.drawable.ic_conferencesw_speeker);
                    voiceButton.setActivated(true);
                } else {
                    voiceButton.setImageResource(com.elnoren.mobile.R.drawable.ic_conferencesw_speeker_ear);
                    voiceButton.setActivated(false);
                }
            }
        });
    }

    @Override
    public void onSpeakerOff() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                    return;
                }
                manager.refreshWakeLock();

                voiceButton.setImageResource(com.elnoren.mobile.R.drawable.ic_headset);
                voiceButton.setClickable(false);
            }
        });
    }

    /**
     * Skips page 0 and, for each other page, unmutes remote video for users on the selected page
     * and mutes the rest. Example: with pages 0 to 3 and page 2 selected, users on page 2 are
     * unmuted and users on pages 1 and 3 are muted. Nothing runs while there is only the main
     * page.
     */
    private void updateVisibleUsers() {
        if (pageList != null && pageList.size() > 1) {
            for (int index = 0; index < pageList.size(); index++) {
                if (index == 0) {
                    continue;
                }
                PageViewData page = pageList.get(index);
                if (page != null) {
                    for (UserStatusData user : page) {
                        if (index == currentPage) {
                            muteRemoteVideo(user, false);
                        } else {
                            muteRemoteVideo(user, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores null users and users with status 1, writes the change to the meeting log and debug
     * log, then asks the manager to set the remote mute.
     */
    public void muteRemoteVideo(UserStatusData user, boolean mute) {
        if (user != null && !user.containStatus(1)) {
            LessonOnlineManager.writeMeetingLog("------muteVideo---------mute===" + mute + "----uid===" + user.mUid);
            Logger.debug("LessonOnlineManager", "------muteVideo---------mute===" + mute + "----uid===" + user.mUid);
            LessonOnlineManager.create(this).setRemoteVideoMuted(user.mUid, mute);
        }
    }

    /**
     * Sets or clears the window's full-screen flag, which hides or shows the status bar.
     */
    public void setWindowFullScreen(Boolean enable) {
        if (enable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Looks the uid up in the local contact store; any error is logged and treated as not found.
     */
    public ContactPersonInfo getContactInfo(String uid) {
        try {
            return ContactDao.getInstance(this).findByPuid(uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads a contact in the background and, if the screen is still open, swaps the uid token in
     * the shown speaking line for the contact's show name, whether it sits between commas, at the
     * end, at the start, or is the whole text; failures are ignored.
     */
    private void lookupContact(String uid) {
        // 獲取人員信息
        ContactLoader.getInstance(this).loadContact(uid, new ContactLoader.Callback() {
            @Override
            public void onLoaded(ContactPersonInfo info) {
                if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                    return;
                }
                if (info != null) {
                    if (!TextUtils.isEmpty(speakerListText.getText().toString())) {
                        String names = speakerListText.getText().toString();
                        if (names.contains(",")) {
                            if (names.contains("," + info.getPuid() + ",")) {
                                names = names.replace("," + info.getPuid() + ",", "," + info.getShowName() + ",");
                            } else if (names.endsWith("," + info.getPuid())) {
                                names = names.substring(0, names.length() - ("," + info.getPuid()).length()) + "," + info.getShowName();
                            } else if (names.startsWith(info.getPuid() + ",")) {
                                names = names.replaceFirst(info.getPuid() + ",", info.getShowName() + ",");
                            }
                            speakerListText.setText(names);
                        } else if (TextUtils.equals(info.getPuid(), names)) {
                            speakerListText.setText(info.getShowName());
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    public void onMeetingStateChanged() {

    }

    /**
     * Uses titleText's activated flag to remember whether host controls are applied, so work only
     * happens when the role crosses 0. A role above 0 shows the QR icon and lets the title open
     * the share dialog; role 0 or a null user removes both.
     */
    private void updateRoleIcon(UserStatusData user) {
        int role = user == null ? 0 : user.getRole();
        if (role > 0) {
            if (titleText.isActivated()) {
                return;
            }
            updateHostControls(role);
            titleText.setOnClickListener(clickListener);
            titleText.setActivated(true);
            titleText.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.icon_meeting_qrcode, 0, 0, 0);
            titleText.setCompoundDrawablePadding(DisplayUtils.dp2px(this, 5));
        } else {
            if (!titleText.isActivated()) {
                return;
            }
            updateHostControls(role);
            titleText.setOnClickListener(null);
            titleText.setActivated(false);
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleText.setCompoundDrawablePadding(0);
        }
    }

    /**
     * A role above 0 shows the more button and hides the bottom video button; otherwise the
     * reverse, also closing the more menu so it cannot stay open.
     */
    private void updateHostControls(int role) {
        if (role > 0) {
            moreLayout.setVisibility(View.VISIBLE);
            videoBottomLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.GONE);
            videoBottomLayout.setVisibility(View.VISIBLE);
            moreMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Loads room info for the meeting uuid and class id, falling back to the manager's values when
     * the fields are empty. On a result of 1 it parses the JSON data, updates limits, pointer
     * urls, creator and class, builds the forwarded web page and passes it all to the manager.
     * With noReturnToken false it also reads the nested tokens and joins when a video token is
     * present. Failed requests, empty data and JSON errors change nothing.
     */
    private void fetchRoomInfo(boolean noReturnToken) {
        MeetingApi.loadRoomInfo(this,
                TextUtils.isEmpty(uuid) ? manager.getMeetingUuid() : uuid,
                TextUtils.isEmpty(classId) ? manager.classId : classId,
                channel,
                new Observer<Resource<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TData<String>> resource) {
                        if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
                            String data = resource.data.getData();
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    //创建人uid
                                    String creatorUid = jsonObject.optString("puid");
                                    String qrcodeUrl = jsonObject.optString("qrcode_url");
                                    String qrcode = jsonObject.optString("qrcode");
                                    uuid = jsonObject.optString("uuid");
                                    // Defaults apply when keys are missing: intervals of 60, 10
                                    // and 5, a host limit of 10000, and member limits of 500.
                                    int statInterval = jsonObject.optInt("statInterval", 60);
                                    int statTalkInterval = jsonObject.optInt("statTalkInterval", 10);
                                    int sharePointerInterval = jsonObject.optInt("sharePointerInterval", 5);
                                    int mIsSchoolManage = jsonObject.optInt("", 0);
                                    int hosterLimit = jsonObject.optInt("hosterLimit", 10000);
                                    compareMemLimit = jsonObject.optInt("compareMemLimit", 500);
                                    compareChosenMemLimit = jsonObject.optInt("compareChosenMemLimit", 500);
                                    statPointerUrl = jsonObject.optString("statPointerURL");
                                    statTalkPointerUrl = jsonObject.optString("statTalkPointerURL");
                                    sharePointerUrl = jsonObject.optString("sharePointerURL");
                                    manager.setMaxVideoCount(hosterLimit);
                                    manager.setStrikeLevel(sharePointerInterval);
                                    LessonOnlineCache.setCreatorPuid(creatorUid);
                                    // The creator gets the end label and host controls at once,
                                    // before any role update arrives.
                                    if (TextUtils.equals(creatorUid, AccountManager.getInstance().getAccount().getPuid())) {
                                        rightText.setText(com.elnoren.mobile.R.string.ys_end);
                                        updateHostControls(2);
                                    }
                                    JSONObject jsonObjectClass = jsonObject.optJSONObject("meetClass");
                                    String groupId = null;
                                    String className = null;
                                    if (jsonObjectClass != null) {
                                        groupId = jsonObjectClass.optString("chatId");
                                        classId = jsonObjectClass.optString("classId");
                                        className = jsonObjectClass.optString("className");
                                        courseId = jsonObjectClass.optString("courseId");
                                    }
                                    // Group info is only loaded for a non-empty chat id.
                                    if (!TextUtils.isEmpty(groupId)) {
                                        manager.loadGroupInfo(groupId);
                                    }
                                    JSONObject webPageObject = jsonObject.optJSONObject("forwardCon");
                                    AttWebPage webPage = null;
                                    if (webPageObject != null) {
                                        String title = webPageObject.optString("resTitle");
                                        String content = webPageObject.optString("resContent");
                                        String url = webPageObject.optString("resUrl");
                                        String logo = webPageObject.optString("resLogo");
                                        int showContent = webPageObject.optInt("showContent");
                                        String cataid = webPageObject.optString("cataid");
                                        // The forwarded page is only built when it has a url;
                                        // otherwise null is passed on.
                                        if (!TextUtils.isEmpty(url)) {
                                            webPage = new AttWebPage();
                                            webPage.setShowContent(showContent);
                                            webPage.setLogo(logo);
                                            webPage.setUrl(url);
                                            webPage.setTitle(title);
                                            webPage.setContent(content);
                                            SourceConfig sourceConfig = new SourceConfig();
                                            sourceConfig.setCataid(cataid);
                                            webPage.setSourceConfig(sourceConfig);
                                        }
                                    }
                                    if (!noReturnToken) {
                                        // tokens holds a JSON object encoded as a string, so it is
                                        // parsed a second time.
                                        String tokens = jsonObject.optString("tokens");
                                        if (!TextUtils.isEmpty(tokens)) {
                                            jsonObject = new JSONObject(tokens);
                                            rtcVideoToken = jsonObject.optString("rtc_video_token");
                                            rtcScreenToken = jsonObject.optString("rtc_screen_token");
                                            rtmVideoToken = jsonObject.optString("rtm_video_token");
                                            rtcAppId = jsonObject.optString("rtc_appid");
                                        }
                                        // Joins only when a video token arrived; otherwise the
                                        // screen stays without joining.
                                        if (!TextUtils.isEmpty(rtcVideoToken)) {
                                            manager.setStrikeUrls(statPointerUrl, statTalkPointerUrl, sharePointerUrl);
                                            joinMeeting();
                                        }
                                    }
                                    manager.setMeetingInfo(qrcodeUrl, qrcode, classId, groupId, className, webPage, statInterval, statTalkInterval, mIsSchoolManage);
                                    // Tells the manager whether the current account is the
                                    // creator.
                                    manager.refreshTeachers(TextUtils.equals(creatorUid, AccountManager.getInstance().getAccount().getPuid()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Opens the group chat directly when already logged in to the IM service, otherwise after a
     * login succeeds; a login error shows a toast.
     */
    private void connectIm() {
        if (ImHelper.getInstance(this).isLoggedIn()) {
            openGroupChat();
            return;
        }
        ImHelper.getInstance(this).login(new EMCallBack() {

            @Override
            public void onSuccess() {
                openGroupChat();
            }

            @Override
            public void onProgress(int progress, String status) {
                ToastUtils.showText(LesssonOnlineActivitySw.this, "");
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showText(LesssonOnlineActivitySw.this, "互动连接失败！");
            }
        });
    }

    /**
     * Starts the course chat for the manager's group, class id and class name, marked as opened
     * from a meeting and brought to front if already open.
     */
    private void openChat() {
        Intent intent = new Intent();
        ChatCourseInfo chatCourseInfo = new ChatCourseInfo();
        chatCourseInfo.setChatid(manager.groupId);
        chatCourseInfo.setClassid(manager.classId);
        chatCourseInfo.setClazzName(manager.className);
        intent.putExtra("chatCourseInfo", chatCourseInfo);
        intent.putExtra("imGroupName", manager.groupId);
        intent.putExtra(ChatConstants.EXTRA_FROM, ChatConstants.FROM_MEETING);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        CourseChatActivity.launch(this, intent);
    }

    /**
     * 更新未读消息数目
     */
    private void refreshUnreadCount() {
        // Shows the unread count of the group's conversation, capped as 99+; for example 120
        // unread shows 99+, and 0 hides the badge. Nothing changes without a group id or a
        // conversation.
        if (!TextUtils.isEmpty(manager.groupId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(manager.groupId);
            if (conversation != null) {
                int unreadMsgCont = conversation.getUnreadMsgCount();
                if (unreadMsgCont > 0) {
                    String unreadCount = unreadMsgCont > 99 ? "99+" : String.valueOf(unreadMsgCont);
                    unreadText.setText(unreadCount);
                    unreadText.setVisibility(View.VISIBLE);
                } else {
                    unreadText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onNetworkQualityChanged(int quality, boolean upLink) {
        if (upLink) {
            if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long now = System.currentTimeMillis();
                        // 在x毫秒内只提醒一次
                        if (now - lastWeakNetNoticeTime < 20 * 1000) {
                            return;
                        }
                        if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                            return;
                        }
                        // The time is recorded only after the finishing check, so a toast skipped
                        // on a closing screen does not start the window.
                        lastWeakNetNoticeTime = System.currentTimeMillis();
                        ToastUtils.showRes(LesssonOnlineActivitySw.this, com.elnoren.mobile.R.string.course_online_weak_net_notice);
                    }
                });
            } else if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_BAD.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                //正常网络
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long now = System.currentTimeMillis();
                        // 在x毫秒内只提醒一次
                        if (now - lastWeakNetNoticeTime < 20 * 1000) {
                            return;
                        }
                        if (ActivityUtils.isFinishing(LesssonOnlineActivitySw.this)) {
                            return;
                        }
                        lastWeakNetNoticeTime = System.currentTimeMillis();
                        ToastUtils.showText(LesssonOnlineActivitySw.this, getString(com.elnoren.mobile.R.string.course_online_screen_share_on_weak_net));
                    }
                });
            }
        }
    }

    @Override
    public void onMemberCountUpdated(int count) {
        // Posted to the UI thread before updating the member label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMemberCount(count);
            }
        });
    }

    @Override
    public void onMeetingTimeChanged(String time) {
        timeText.setText(time);
    }

    @Override
    public void onScreenClosed() {
        // Delegates to toggleScreenShare, which stops sharing while the share button is marked as
        // sharing.
        toggleScreenShare();
    }

    @Override
    public void onRemoteVideoRemoved() {
        // another user's shared screen closed: the store's change rebuilds the pages
    }

    @Override
    public void onMasterLeft() {
        // Marks sharing off and stops the manager's stick share.
        setScreenShareState(false);
        manager.stopStickShareScreen();
    }

    @Override
    public void onMasterJoined() {
        // Marks sharing on, starts the manager's stick share, then runs the back flow, so the
        // screen gives way to the floating view when overlay permission allows.
        setScreenShareState(true);
        manager.startStickShareScreen();
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EMLog.i(TAG, "onActivityResult: " + requestCode + ", result code: " + resultCode);
        // Handles only the overlay request and only from Android M: permission granted now shows
        // the floating view and closes; still denied shows a toast and keeps the screen.
        if (requestCode == requestCodeOverlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(instance)) {
                manager.showFloatView();
                finish();
            } else {
                Toast.makeText(instance, getString(com.elnoren.mobile.R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
