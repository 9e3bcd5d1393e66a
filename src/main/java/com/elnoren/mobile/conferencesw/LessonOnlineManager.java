/*
 * Runs one live online class as a process-wide singleton built on the Agora RTC and RTM SDKs.
 * Callers store meeting data, heartbeat URLs and credentials with setMeetingInfo, setStrikeUrls
 * and setRtcConfig, then call initRtm. initRtm logs into RTM and joins the RTM channel, and only
 * once that join succeeds is the RTC engine created and the media channel joined. RTC and RTM
 * callbacks update per-user status flags in LessonOnlineCache, pass events to registered
 * OnlineCourseListener objects, and carry mute, kick, end-meeting and assistant commands between
 * participants as text or JSON messages. leaveChannel tears down both SDKs and resets the fields
 * so the same instance can start the next meeting.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.app.PendingIntent;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.fanya.common.model.TeacherListData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.common.service.CommonNotificationService;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMGroup;

import app.base.json.JsonCodecProvider;
import app.base.task.TaskCallback;
import app.common.util.ActivityUtils;
import base.core.util.DisplayUtils;
import app.base.util.FileUtils;
import app.base.util.HttpRequester;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import app.study.api.ClazzApi;
import app.study.api.host.ApiHosts;
import app.study.api.teacher.TeacherApi;
import app.study.contacts.data.dao.ContactDao;
import base.study.common.app.ActivityStack;
import app.study.core.activity.ActivityStateAdapter;
import app.study.core.activity.ActivityStateListener;
import app.core.base.log.Logger;
import base.study.common.net.ApiClient;
import app.study.core.network.Resource;
import base.study.common.net.convert.ResponseConverter;
import app.study.core.ui.ActivityLauncher;
import app.study.mobile.UrlBuilder;
import app.study.mobile.attachment.AttachmentManager;
import app.study.mobile.audio.HeadsetMonitor;
import app.study.mobile.clazz.cache.ClazzCache;
import base.study.course.CourseApi;
import app.study.mobile.group.model.GroupModel;
import base.study.mobile.im.group.GroupHelper;
import app.study.mobile.group.util.GroupManager;
import app.study.mobile.lesson.LessonOnlineLauncher;
import app.study.mobile.lesson.api.LessonOnlineApi;
import app.study.mobile.meeting.BeautyConfig;
import app.study.mobile.meeting.LessonOnlineCache;
import app.study.mobile.meeting.ScreenShareHelper;
import app.study.mobile.meeting.TextRtmMessage;
import app.study.mobile.meeting.event.CloseMeetingEvent;
import app.study.storage.AppPaths;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 居家上课管理器
 */
public class LessonOnlineManager {
    /**
     * Set once by create and read by isRunning. It is never cleared in this class, so after
     * leaveChannel the same object is reused and its reset fields are filled again for the next
     * meeting.
     */
    public static LessonOnlineManager instance;
    /**
     * These are the what codes for uiHandler. Each handled message posts itself again with its own
     * delay, so a loop stops only when removeMessages is called for its code.
     */
    public static int MSG_STRIKE_VOICE = 2000;
    public static int MSG_STRIKE_MEETING = 3000;
    public static int MSG_STICK_SHARE = 3001;
    public static int channelState = 1;
    /**
     * Static, so it outlives any single instance. The constructor creates it once with the
     * proximity screen-off level. refreshWakeLock acquires it, and leaveChannel and the
     * app-background callback release it.
     */
    public static PowerManager.WakeLock wakeLock;
    public static String COMPARE_RESULT_URL = "https://meeting.example/app/meetCompare/resultPage?uuid=%s";
    public static String COMPARE_HISTORY_URL = "https://meeting.example/app/meetCompare/historyPage?uuid=%s";

    public Context context;
    /**
     * Copy-on-write, so callbacks can loop over the listeners while a listener adds or removes
     * itself, including loops that run on SDK callback threads. leaveChannel clears the list, so
     * screens must register again for each meeting.
     */
    public List<OnlineCourseListener> listeners = new CopyOnWriteArrayList<>();
    public String rtcAppId;
    public String rtcToken;
    public String rtmToken;
    public String shareToken;
    public String channelName;
    public String accessToken;
    public String meetingUuid;
    public String classId;
    public String qrCodeUrl;
    public String meetingCode;
    public String groupId;
    public String className;
    public AttWebPage attWebPage;
    public RtcEngine rtcEngine;
    public RtmClient rtmClient;
    public RtmChannel rtmChannel;
    /**
     * Mirrors the role last pushed to the engine through the private setClientRole. onRtcStats
     * reads it to decide whether the local user counts toward brocasterCount.
     */
    public int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    public AudioManager audioManager;
    /**
     * Filled by loadGroupInfo from the group's restriction state. When true, kickPeer first asks
     * the server to remove the member and sends the kick message only after the server confirms.
     */
    public boolean voiceRestricted;
    public boolean inChannel = false;

    /**
     * onRtcStats recomputes this from the engine statistics. muteLocalAudio and muteLocalVideo
     * refuse to promote the local user to broadcaster once this count reaches maxVideoCount.
     * maxVideoCount starts at 10000 and is only lowered through setMaxVideoCount.
     */
    public int brocasterCount = 0;     //当前主播人数
    public int maxVideoCount = 10000;   //视频上麦的最大数
    public int meetingTimeoutSec = 60; //上课时长打点的时间间隔

    public int voiceIntervalSec = 10; //开启语音的打点的时间间隔

    public int meetingId;    //会议id
    public String meetingStrikeUrl;    //会议心跳url
    public String voiceStrikeUrl;    //语音或视频心跳url
    public String shareUrl;    //共享屏幕心跳url

    /**
     * Bound to the main looper, so the heartbeat requests and every Runnable posted from SDK
     * callbacks run on the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Periodic meeting-time heartbeat with join=0 and exit=0. With meetingTimeoutSec 60 it
            // is posted again after 60000 ms. createRtcEngine sends the first message, and
            // leaveChannel removes the pending one.
            if (msg.what == MSG_STRIKE_MEETING) {
                strikeMeetingTime(0, 0);
                uiHandler.sendEmptyMessageDelayed(MSG_STRIKE_MEETING, meetingTimeoutSec * 1000);
            } else if (msg.what == MSG_STRIKE_VOICE) {
                // LessonOnlineCache.voiceLevel holds the level collected since the last tick. A
                // report is sent only when that level is above zero, and the level is then set
                // back to 0 so each report covers one interval; with voiceIntervalSec 10 the next
                // tick comes after 10000 ms.
                int voiceLeavel = LessonOnlineCache.voiceLevel;
                if (voiceLeavel > 0) {
                    strikeVoiceTime(voiceLeavel);
                }
                LessonOnlineCache.voiceLevel = 0;
                uiHandler.sendEmptyMessageDelayed(MSG_STRIKE_VOICE, voiceIntervalSec * 1000);
            } else if (msg.what == MSG_STICK_SHARE) {
                // Screen-share heartbeat with status 0. The delay in seconds is strikeLevel, which
                // comes only from setStrikeLevel and starts at 0, so it must be set before
                // startStickShareScreen.
                stickShareScreen(0);
                uiHandler.sendEmptyMessageDelayed(MSG_STICK_SHARE, strikeLevel * 1000);
            }
        }
    };

    /**
     * Only stored and returned by this class; nothing here passes it to the engine.
     */
    public float playbackVolume = 1.0F;

    public CustomerDialog dialog;
    public FloatOnlineCourseView floatView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams floatLayoutParams;
    public boolean screenSharing = false;

    public boolean frontCamera = true;
    /**
     * -1 means no saved position. showFloatView then places the window near the bottom-right
     * corner, and removeFloatView saves the last window position here so it can be restored.
     */
    public int floatX = -1;
    public int floatY = -1;
    /**
     * Filled by setRtcConfig and set back to 500 by leaveChannel. This class only stores them and
     * hands them out through the getters.
     */
    public int videoWidth = 500;
    public int videoHeight = 500;

    /**
     * Set when a call starts ringing. It is true only if the local microphone was open, meaning
     * status 2 was absent, so that when the call ends the microphone is reopened only if the call
     * was what closed it.
     */
    public boolean pausedForCall = false;
    public int audioProfile;
    public int videoProfile;

    public int strikeLevel;

    public MeetingTimer timer;

    //监听电话事件
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Registered by listenPhoneState. Remote audio is silenced on ringing and restored on
            // idle, whatever pausedForCall holds.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: //挂断
                    // When the call paused the microphone this passes false and reopens it, which
                    // still goes through the broadcaster limit check. Otherwise it passes true and
                    // the microphone stays muted. With no engine, muteLocalAudio returns at once.
                    muteLocalAudio(!pausedForCall);
                    if (rtcEngine != null) {
                        rtcEngine.muteAllRemoteAudioStreams(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //来电
                    UserStatusData localUser = LessonOnlineCache.getInstance().getLocalUser();
                    if (localUser != null) {
                        // With no cached local user, pausedForCall is false, so the microphone is
                        // not touched.
                        pausedForCall = !localUser.containStatus(2);
                    } else {
                        pausedForCall = false;
                    }
                    if (pausedForCall) {
                        muteLocalAudio(true);
                    }
                    if (rtcEngine != null) {
                        rtcEngine.muteAllRemoteAudioStreams(true);
                    }
                    break;
            }
        }
    };

    /**
     * 屏幕共享回调
     */
    public ScreenShareHelper.Callback shareScreenCallback = new ScreenShareHelper.Callback() {
        @Override
        public void onError(int error) {
        }

        @Override
        public void onStopped() {
            // When the helper reports that sharing stopped, it is reset with a null argument.
            // Errors from the helper are ignored.
            screenShareHelper.reset(null);
        }
    };
    public VideoEncoderConfiguration lowVideoConfig;
    public VideoEncoderConfiguration highVideoConfig;
    public HeadsetMonitor.Listener audioDeviceCallback;
    public ScreenShareHelper screenShareHelper;

    /**
     * create passes the application context, so the singleton keeps no Activity alive. The headset
     * listener is only built here. createRtcEngine registers it and leaveChannel unregisters it,
     * and it forwards speaker changes to every listener.
     */
    public LessonOnlineManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioDeviceCallback = new HeadsetMonitor.Listener() {
            @Override
            public void onSpeakerOn() {
                for (OnlineCourseListener listener : listeners) {
                    listener.onSpeakerOn();
                }
            }

            @Override
            public void onSpeakerOff() {
                for (OnlineCourseListener listener : listeners) {
                    listener.onSpeakerOff();
                }

            }
        };
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "example:ketang");
        }
    }

    //创建实例
    public static LessonOnlineManager create(Context context) {
        // Lazy and unsynchronized. After the first call, the context argument of later calls is
        // ignored.
        if (instance == null) {
            instance = new LessonOnlineManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True only from a successful RtcEngine.create in createRtcEngine until leaveChannel sets
     * rtcEngine back to null.
     */
    public static boolean isRunning() {
        LessonOnlineManager manager = instance;
        return manager != null && manager.rtcEngine != null;
    }

    /**
     * Callbacks come from different threads. onMasterJoined and onMasterLeft are posted to the
     * main thread. onNetworkQualityChanged, onVolumeIndication, onMemberCountUpdated and some
     * onRemoteVideoAdded calls are made directly from SDK callback threads.
     */
    public interface OnlineCourseListener {
        //麦克风打开
        void onSpeakerOn();

        //麦克风关闭
        void onSpeakerOff();

        //老师离开
        public void onMasterLeft();

        public void onMasterJoined();

        void onMeetingTimeChanged(String time);

        //加入了远端的视频
        void onRemoteVideoAdded(int uid);

        //移除远端的视频
        public void onRemoteVideoRemoved();

        //成员数量更新（小班课）
        void onMemberCountUpdated(final int count);

        /**
         * 网络质量变化
         *
         * @param quality NetWorkQuality 的序号
         */
        void onNetworkQualityChanged(int quality, boolean isTeacher);

        void onVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
    }

    /**
     * Listeners receive the ordinal, not the constant, so changing the order of these values
     * changes the integers listeners see.
     */
    public enum NetWorkQuality {
        QUALITY_GOOD,
        QUALITY_POOR,
        QUALITY_BAD
    }

    public void addListener(OnlineCourseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnlineCourseListener listener) {
        listeners.remove(listener);
    }

    /**
     * 设置会议信息,和定时打点的时间间隔
     *
     * @param meetingTimeoutSec 上课时长打点的时间间隔
     * @param voiceIntervalSec  开启语音的打点的时间间隔
     * @param meetingId         会议id
     */
    public void setMeetingInfo(String qrCodeUrl, String meetingCode, String classId, String groupId, String className, AttWebPage attWebPage, int meetingTimeoutSec, int voiceIntervalSec, int meetingId) {
        // classId is also written by setRtcConfig, so whichever of the two runs last wins.
        // createRtcEngine starts the meeting heartbeat loop only if meetingTimeoutSec is greater
        // than 0.
        this.qrCodeUrl = qrCodeUrl;
        this.meetingCode = meetingCode;
        this.groupId = groupId;
        this.className = className;
        this.attWebPage = attWebPage;
        this.classId = classId;
        this.meetingTimeoutSec = meetingTimeoutSec;
        this.voiceIntervalSec = voiceIntervalSec;
        this.meetingId = meetingId;
    }

    /**
     * 设置打点的url
     */
    public void setStrikeUrls(String meetingStrikeUrl, String voiceStrikeUrl, String shareUrl) {
        // Each heartbeat checks its own URL. An empty URL selects the LessonOnlineApi call, and a
        // non-empty one is used as the base of a GET request with a query string built in the
        // heartbeat method.
        this.meetingStrikeUrl = meetingStrikeUrl;
        this.voiceStrikeUrl = voiceStrikeUrl;
        this.shareUrl = shareUrl;
    }


    /**
     * 设置实时音视频配置信息
     *
     * @param appId        声网appid
     * @param rtcToken     声网rtc token
     * @param rtmToken     声网rtm token
     * @param shareToken   屏幕共享token
     * @param channelName  频道名称
     * @param accessToken  访问凭证
     * @param meetingUuid  直播的UUID
     * @param audioProfile 开启语音开播
     * @param videoProfile 开启视频开播
     */
    public void setRtcConfig(String appId, String rtcToken, String rtmToken, String shareToken, String channelName, String accessToken, String meetingUuid, int audioProfile, int videoProfile, String classId, int width, int height) {
        // Must run before initRtm. rtcAppId, rtmToken and channelName are read by
        // RtmClient.createInstance, by the RTM login and by createRtcEngine. resetState blanks
        // every string set here when the meeting is left.
        this.rtcAppId = appId;
        this.rtcToken = rtcToken;
        this.rtmToken = rtmToken;
        this.channelName = channelName;
        this.accessToken = accessToken;
        this.meetingUuid = meetingUuid;
        this.shareToken = shareToken;
        this.audioProfile = audioProfile;
        this.videoProfile = videoProfile;
        this.classId = classId;
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public float getPlaybackVolume() {
        return playbackVolume;
    }

    public void setPlaybackVolume(float playbackVolume) {
        this.playbackVolume = playbackVolume;

    }

    public String getMeetingUuid() {
        return meetingUuid;
    }

    public void setMaxVideoCount(int maxVideoCount) {
        this.maxVideoCount = maxVideoCount;
    }

    public String getChannelName() {
        return channelName;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * Nothing in this class unregisters the listener, so it stays active after leaving. Its engine
     * calls are protected by the null checks on rtcEngine.
     */
    public void listenPhoneState() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Appends to a file under AppPaths.rootDir in log/meeting. The file is named from the yyyyMMdd
     * date and the account puid, so each user gets one file per day. Each entry is a timestamp
     * line followed by the text. A new SimpleDateFormat is built on every call because this method
     * is also called from SDK callback threads.
     */
    public static void writeMeetingLog(String message) {
        String logfileName = new SimpleDateFormat("yyyyMMdd").format(new Date())
                + "_" + AccountManager.getInstance().getAccount().getPuid()
                + ".log";
        String textDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        final File file = new File(AppPaths.rootDir + File.separator
                + "log/meeting", logfileName);
        final StringWriter s = new StringWriter();
        s.append(textDate).append('\n');
        try {
            s.append("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        s.append(message).append("\n");
        FileUtils.appendText(file, s.toString());

    }


    /**
     * 开启rtc引擎
     */
    private void createRtcEngine(Activity activity) {
        // Runs only on the main thread, from the Runnable posted after the RTM channel join
        // succeeds. The order is: create the engine, send the join heartbeat, set the channel
        // profile and audience role, join, start the local preview, then apply the audio and video
        // start-up flags.
        writeMeetingLog("-------createRtcEngine---------channel====" + channelName + "------rtc_appid====" + rtcAppId);
        // A guest account never gets an engine. leaveChannelQuietly finds rtcEngine null and only
        // releases RTM.
        if (AccountManager.getInstance().isGuest()) {
            leaveChannelQuietly();
            return;
        }
        if (audioDeviceCallback != null) {
            HeadsetMonitor.register(audioDeviceCallback);
        }
        screenShareHelper = ScreenShareHelper.getInstance();
        screenShareHelper.setCallback(shareScreenCallback);
        //声网rtcAppId没有传递
        if (TextUtils.isEmpty(rtcAppId)) {
            throw new RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/");
        }
        try {
            // If creation fails, showInitFailedDialog calls leaveChannelQuietly. Because rtcEngine
            // is still null at that point, the teardown takes the RTM-only path.
            rtcEngine = RtcEngine.create(activity, rtcAppId, rtcEventHandler);
        } catch (Exception e) {
            showInitFailedDialog();
            e.printStackTrace();
            return;
        }
        // join=1 marks the start of the session. The repeating heartbeat is started only when the
        // interval is positive; after that the handler keeps posting it again with the same
        // interval.
        strikeMeetingTime(1, 0);
        if (meetingTimeoutSec > 0) {
            uiHandler.sendEmptyMessageDelayed(MSG_STRIKE_MEETING, meetingTimeoutSec * 1000);
        }
        // Placed after the create call because setupRtcLog returns at once while rtcEngine is
        // null.
        setupRtcLog();
        // 设置直播模式
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        // 开启音频功能
        rtcEngine.enableAudio();
        // 开启视频功能
        rtcEngine.enableVideo();
        //开启音量回调
        rtcEngine.enableAudioVolumeIndication(360, 3, true);

        // 设置视频参数（分辨率，帧率，比特率，视频方向）
        lowVideoConfig = new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_320x180,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0, // 比特率
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        // The camera always uses the 320x180 low configuration set just below. This 1280x720
        // configuration is only handed to the screen-share helper by startScreenShare.
        highVideoConfig = new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0, // 比特率
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        // The channel profile, the encoder configuration and the audience role are all set before
        // joinChannel, so the engine joins as a listener-only audience member. The muteLocal calls
        // further down promote it to broadcaster when a start-up flag asks for media.
        rtcEngine.setVideoEncoderConfiguration(lowVideoConfig);
        // 以观众身份进入
        rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        //音频模式设置
        rtcEngine.setAudioProfile(0, 1);
        // 加入频道
        joinChannel(rtcToken, channelName, LessonOnlineCache.getInstance().localUid);
        // 显示本地视频
        TextureView localView = createTextureView(context);
        // The local user in the cache receives this TextureView, and the user is created first if
        // absent, so screens can render the preview. RTC and RTM use the same localUid, the RTM
        // login sending it as a string.
        setupLocalVideo(true, localView, LessonOnlineCache.getInstance().localUid);
        UserStatusData localUser = LessonOnlineCache.getInstance().getUser(LessonOnlineCache.getInstance().localUid);
        if (localUser == null) {
            localUser = new UserStatusData(LessonOnlineCache.getInstance().localUid, localView);
        }
        localUser.mView = localView;
        LessonOnlineCache.getInstance().putUser(localUser);
        // Video is applied before audio. When both flags are 0, muteLocalVideo(true) does not
        // switch roles because audio status 2 is not yet set; muteLocalAudio(true) then sees video
        // status 1 and keeps the audience role. When a flag is non-zero, that call checks the
        // broadcaster limit, sets the broadcaster role and broadcasts a mediaOperate message.
        if (videoProfile == 0) {
            muteLocalVideo(true);
        } else {
            muteLocalVideo(false);
        }
        if (audioProfile == 0) {
            muteLocalAudio(true);
        } else {
            muteLocalAudio(false);
        }
        // MeetingTimer is a Handler created with its default constructor, so it binds to the
        // looper of this main-thread call and its ticks arrive on the UI thread. A fresh timer
        // with elapsed time 0 is made for each engine start.
        timer = new MeetingTimer();
        timer.startTimer();
    }

    /**
     * Confirming goes through muteLocalVideo(false), so the broadcaster limit can still turn the
     * request down with a toast.
     */
    public void showOpenVideoDialog(final Context context) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(context.getString(R.string.course_online_open_video_tip));
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                muteLocalVideo(false);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    //整个群禁言的弹窗提示
    public void showMuteAllDialog(final Activity activity) {
        // Confirming resets every cached status and broadcasts muteAudioAll. A receiver obeys it
        // only if the sender's role is above 0 and its own role is 0.
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(activity.getString(R.string.course_online_sure_to_mute_all));
        dialog.setPositiveButton(R.string.course_online_mute_all_voice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                muteAllAudio();
            }
        }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Updates only the mirror field. Callers change the engine role themselves, so the two must
     * always be changed together.
     */
    private void setClientRole(int role) {
        clientRole = role;
    }

    /**
     * Does nothing until createRtcEngine has assigned the helper. The local screen-share entry is
     * removed from the cache before the helper stops.
     */
    public void stopScreenShare() {
        if (screenShareHelper == null) return;
        LessonOnlineCache.getInstance().removeScreenShare(LessonOnlineCache.getInstance().localScreenUid);
        screenShareHelper.stopShare(context);
        screenSharing = false;
    }

    /**
     * 显示远端的共享屏幕
     */
    private void setupRemoteScreenView(final int uid) {
        // Posted because RTC callbacks arrive on an SDK thread. Only one shared screen is shown at
        // a time: while the cache holds a screen-share user, any other screen uid is ignored. FIT
        // rendering shows the whole shared screen, while camera views use HIDDEN, which crops.
        // onMasterJoined fires only for the share this client started.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                writeMeetingLog("------setupRemoteScreenView------------uid===" + uid);
                if (rtcEngine == null) {
                    writeMeetingLog("------setupRemoteScreenView------------00000");
                    return;
                }
                if (LessonOnlineCache.getInstance().getScreenShareUser() != null) {
                    writeMeetingLog("------setupRemoteScreenView------------1111");
                    return;
                }
                TextureView screenView = createTextureView(context);
                UserStatusData screenShareUser = new UserStatusData(uid, screenView);
                LessonOnlineCache.getInstance().setScreenShareUser(screenShareUser);
                LessonOnlineCache.getInstance().notifyChanged();
                rtcEngine.setupRemoteVideo(new VideoCanvas(screenView, VideoCanvas.RENDER_MODE_FIT, uid));
                writeMeetingLog("------setupRemoteScreenView------------");
                if (uid == LessonOnlineCache.getInstance().localScreenUid) {
                    for (OnlineCourseListener listener : listeners) {
                        listener.onMasterJoined();
                    }
                }
            }
        });
    }

    /**
     * The helper publishes with localScreenUid, a uid separate from the camera uid, using the
     * high-resolution configuration.
     */
    public void startScreenShare() {
        if (screenShareHelper == null) return;
        screenShareHelper.startShare(context, rtcAppId, shareToken, channelName, LessonOnlineCache.getInstance().localScreenUid, highVideoConfig);
        screenSharing = true;
    }

    /**
     * 共享屏幕心跳
     *
     * @param status 1：结束  0：开始
     */
    private void stickShareScreen(int status) {
        // Silently skipped when logged out or when meetingUuid is empty. A toast is shown only for
        // a response with result 0 and a non-empty error message.
        writeMeetingLog("------stickShareScreen--------isEnd===" + status);
        if (!AccountManager.getInstance().isLogin()) return;
        if (TextUtils.isEmpty(meetingUuid)) {
            return;
        }
        //老接口
        if (TextUtils.isEmpty(shareUrl)) {
            // With an empty shareUrl, the LessonOnlineApi call is used with the screen uid
            // converted to a string.
            LessonOnlineApi.stickShareScreen(LessonOnlineCache.getInstance().localScreenUid + "", meetingUuid, status, new Observer<Resource<TData<ContactPersonInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource<TData<ContactPersonInfo>> strikeResult) {
                    if (strikeResult.isSuccess()) {
                        if (!AccountManager.getInstance().isLogin()) {
                            return;
                        } else {
                            TData<ContactPersonInfo> resultInfo = strikeResult.data;
                            if (resultInfo != null && resultInfo.getResult() == 0) {
                                String errorMsg = resultInfo.getErrorMsg();
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ActivityLauncher.showToast(context, errorMsg);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            //新接口
            String shareUrlLatest = new StringBuilder(shareUrl).append("?")
                    .append("shareUid=%s")
                    .append("&uuid=%s")
                    .append("&isEnd=%d")
                    .toString();
            // For example, a shareUrl of base, localScreenUid 7, uuid u and status 0 gives
            // base?shareUid=7&uuid=u&isEnd=0.
            String shareUrlLatestFinal = String.format(shareUrlLatest,
                    LessonOnlineCache.getInstance().localScreenUid + "", meetingUuid, status);
            HttpRequester.get(shareUrlLatestFinal).observeForever(new Observer<TData<String>>() {
                @Override
                public void onChanged(@Nullable TData<String> stringTData) {
                    if (!AccountManager.getInstance().isLogin()) return;
                    if (stringTData != null && stringTData.getResult() == 0) {
                        String errorMsg = stringTData.getErrorMsg();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ActivityLauncher.showToast(context, errorMsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * The first heartbeat is sent at once. MSG_STICK_SHARE then repeats every strikeLevel seconds.
     */
    public void startStickShareScreen() {
        writeMeetingLog("------startStickShareScreen--------");
        uiHandler.sendEmptyMessage(MSG_STICK_SHARE);
    }

    /**
     * Pending ticks are removed before the single isEnd=1 report is sent. leaveChannel calls this
     * every time, so the end report goes out whenever a login and a meetingUuid are present, even
     * if sharing never started.
     */
    public void stopStickShareScreen() {
        writeMeetingLog("------stopStrickShareScreen--------");
        uiHandler.removeMessages(MSG_STICK_SHARE);
        stickShareScreen(1);
    }

    public void setStrikeLevel(int strikeLevel) {
        this.strikeLevel = strikeLevel;
    }

    /**
     * 语音打点
     *
     * @param voiceleavel 音量等级
     */
    private void strikeVoiceTime(int voiceleavel) {
        // Sent only while logged in. The new form is GET base?meetid=12&meetcode=c&puid=p&level=3
        // for meetingId 12, channel c and level 3; meetcode is filled from channelName, not
        // meetingCode. The response is not read.
        writeMeetingLog("------strikeVoiceTime--------leavel===" + voiceleavel);

        if (!AccountManager.getInstance().isLogin()) return;
        //老接口
        if (TextUtils.isEmpty(voiceStrikeUrl)) {
            LessonOnlineApi.strikeVoice(channelName, meetingId, voiceleavel);
        } else {
            //新接口
            String voiceUrlFormat = new StringBuilder(voiceStrikeUrl).append("?")
                    .append("meetid=%d")
                    .append("&meetcode=%s")
                    .append("&puid=%s")
                    .append("&level=%d")
                    .toString();
            String voiceUrl = String.format(voiceUrlFormat,
                    meetingId, channelName, AccountManager.getInstance().getAccount().getPuid(), voiceleavel);
            HttpRequester.get(voiceUrl);
        }
    }

    /**
     * 时长打点
     *
     * @param join
     * @param exit
     */
    private void strikeMeetingTime(int join, int exit) {
        // Called with join=1 by createRtcEngine, with 0 and 0 by each periodic tick, and with
        // exit=1 by leaveChannel. leaveChannel sends it before resetState blanks channelName and
        // meetingId.
        writeMeetingLog("------strikeMeetingTime--------join===" + join + "------out====" + exit);
        if (!AccountManager.getInstance().isLogin()) return;
        //老接口
        if (TextUtils.isEmpty(meetingStrikeUrl)) {
            LessonOnlineApi.strikeMeeting(channelName, meetingId, LessonOnlineCache.getCreatorPuid(), join, exit);
        } else {
            //新接口
            String meetingUrlFormat = new StringBuilder(meetingStrikeUrl).append("?")
                    .append("puid=%s")
                    .append("&meetcode=%s")
                    .append("&meetid=%s")
                    .append("&createid=%s")
                    .append("&join=%d")
                    .append("&out=%d")
                    .toString();
            // The integer meetingId fills a %s slot, so it is written in decimal like the other
            // values.
            String meetingUrl = String.format(meetingUrlFormat,
                    AccountManager.getInstance().getAccount().getPuid(), channelName, meetingId, LessonOnlineCache.getCreatorPuid(), join, exit);
            HttpRequester.get(meetingUrl);
        }
    }

    /**
     * Held only while an engine exists, no headset is connected and the speakerphone is off, so
     * audio is going to the earpiece and the proximity sensor can turn the screen off. Any other
     * case releases it.
     */
    public void refreshWakeLock() {
        if (rtcEngine == null || HeadsetMonitor.isHeadsetOn()
                || audioManager.isSpeakerphoneOn()) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } else {
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * 切换前后摄像头
     */
    public void switchCamera() {
        // Only works while local video is on, meaning status 1 is absent. frontCamera flips only
        // when switchCamera returns a non-negative value, so it follows the camera that is
        // actually in use.
        UserStatusData localUser = LessonOnlineCache.getInstance().getLocalUser();
        if (localUser != null && !localUser.containStatus(1)) {
            if (rtcEngine != null) {
                if (rtcEngine.switchCamera() >= 0) {
                    frontCamera = !frontCamera;
                    String frontTip = context.getString(R.string.course_online_switch_front_camera);
                    String tip = !frontCamera ? context.getString(R.string.course_online_switch_back_camera) : frontTip;
                    ActivityLauncher.showToast(context, tip);
                } else {
                    ActivityLauncher.showToast(context, context.getString(R.string.course_online_switch_failed));
                }
            }
        }
    }

    /**
     * 加入频道
     *
     * @param token   校验用的token
     * @param channel 通道名
     * @param uid     用户id
     */
    public void joinChannel(String token, String channel, int uid) {
        // An empty token is passed to the engine as null. rtcEngine must already exist because it
        // is not checked here. Beauty is reapplied after every join when BeautyConfig enables it.
        String accessToken = TextUtils.equals(token, "") ? null : token;
        rtcEngine.joinChannel(accessToken, channel, "OpenVCall", uid);
        enableBeauty();
    }

    public void disableBeauty() {
        if (rtcEngine != null) {
            rtcEngine.setBeautyEffectOptions(false, BeautyConfig.options);
        }
    }

    public void enableBeauty() {
        if (BeautyConfig.enabled && rtcEngine != null) {
            rtcEngine.setBeautyEffectOptions(true, BeautyConfig.options);
        }
    }

    /**
     * Only the meeting creator, identified by a puid match, broadcasts master_endMeeting. The
     * message must be sent before leaveChannel, which releases rtmChannel; after that,
     * sendTextMessage would drop it.
     */
    public void endMeeting() {
        writeMeetingLog("-------endMeeting---------");
        if (TextUtils.equals(LessonOnlineCache.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            sendTextMessage("master_endMeeting");
        }
        leaveChannel(true);
    }

    public void leaveChannelQuietly() {
        leaveChannel(false);
    }

    /**
     * isEnd chooses the state sent to the server. The heartbeats, the float window and
     * screen-share reporting are shut down before the engine-null check, so they stop even when
     * only RTM exists.
     */
    public void leaveChannel(boolean isEnd) {
        writeMeetingLog("-------leaveChannel---------channel====" + channelName);
        Logger.info("APPPPPPPPP", "------leaveChannel-------");
        // MSG_STICK_SHARE is not listed here because stopStickShareScreen, a few lines below,
        // removes it.
        uiHandler.removeMessages(MSG_STRIKE_MEETING);
        uiHandler.removeMessages(MSG_STRIKE_VOICE);
        removeFloatView(true);
        stopStickShareScreen();
        // Must run before resetState, which clears channelName, meetingId and the heartbeat URLs
        // that the exit report needs.
        strikeMeetingTime(0, 1);
        videoWidth = 500;
        videoHeight = 500;
        if (audioDeviceCallback != null) {
            HeadsetMonitor.unregister(audioDeviceCallback);
        }
        if (rtcEngine == null) {
            // A start that failed before the engine was made still logs out of RTM.
            releaseRtm();
            return;
        }
        inChannel = false;
        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        CommonNotificationService.cancelNotification(context);
        int memCount = LessonOnlineCache.getInstance().getUsers().size();
        // isEnd sends state 0. Otherwise the state is sent only when at most one cached user is
        // left, and then it is -1. For example, quietly leaving a room of three cached users sends
        // nothing.
        if (isEnd || memCount <= 1) {
            notifyMeetingState(isEnd ? 0 : -1);
        }
        disableBeauty();
        setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        floatX = -1;
        floatY = -1;
        if (timer != null) {
            timer.stopTimer();
        }
        // Must come before RtcEngine.destroy and the null assignment, because setupLocalVideo does
        // nothing once rtcEngine is null.
        rtcEngine.leaveChannel();
        setupLocalVideo(false, null, 0);
        if (screenSharing && screenShareHelper != null) {
            stopScreenShare();
        }
        // Listeners are dropped here, so screens that want events for the next meeting must call
        // addListener again.
        listeners.clear();

        channelState = 1;
        resetState();
        // Once rtcEngine is null, isRunning returns false and every engine-guarded method becomes
        // a no-op.
        RtcEngine.destroy();
        rtcEngine = null;
        releaseRtm();
        LessonOnlineCache.getInstance().clear();
        audioProfile = 0;
        videoProfile = 0;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

    }

    /**
     * Restores the 60 and 10 second default intervals and blanks the credentials. brocasterCount,
     * maxVideoCount, strikeLevel and frontCamera are not touched, so their values carry over into
     * the next meeting.
     */
    private void resetState() {
        rtcAppId = "";
        rtcToken = "";
        rtmToken = "";
        channelName = "";
        accessToken = "";
        meetingUuid = "";
        shareToken = "";
        classId = "";
        meetingCode = "";
        qrCodeUrl = "";
        attWebPage = null;
        className = "";
        groupId = "";
        voiceRestricted = false;
        meetingId = 0;
        meetingTimeoutSec = 60;
        voiceIntervalSec = 10;
        shareUrl = "";
        meetingStrikeUrl = "";
        voiceStrikeUrl = "";
    }

    /**
     * Leaves the channel and logs out with null callbacks, so any failure is not reported. It also
     * removes the app state listener that initRtm registered, which stops the background
     * notification and the float window.
     */
    private void releaseRtm() {
        if (rtmChannel != null) {
            rtmChannel.leave(null);
            rtmChannel.release();
            rtmChannel = null;
        }

        if (rtmClient != null) {
            rtmClient.logout(null);
            rtmClient.release();
            rtmClient = null;
        }

        ActivityStack.getInstance().removeStateListener(activityCallback);
    }

    /**
     * RTC回调
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        // The SDK calls these methods on its own thread. Any UI work is posted through uiHandler,
        // and cache updates are made directly.
        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

        }

        @Override
        public void onActiveSpeaker(int uid) {
        }

        @Override
        public void onAudioRouteChanged(int routing) {
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
        }

        @Override
        public void onFirstLocalAudioFrame(int elapsed) {
        }

        @Override
        public void onNetworkTypeChanged(int type) {
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            // Screen-share uids are skipped because only participants carry the muted-audio flag,
            // status 2.
            writeMeetingLog("onRemoteAudioStateChanged:" + uid + ";" + reason);
            Logger.info("LessonOnlineManager", "onRemoteAudioStateChanged:" + uid + ";" + reason);
            if (LessonOnlineCache.isScreenUid(uid)) {
                return;
            }
            if (reason == 5) { //远端静音
                LessonOnlineCache.getInstance().addStatus(uid, 2);
            } else if (reason == 6) { //远端取消静音
                LessonOnlineCache.getInstance().removeStatus(uid, 2);
            }
        }

        @Override
        public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
            // The listeners are called directly on the SDK thread.
            writeMeetingLog("------onVideoSubscribeStateChanged-------channel==" + channel + "---uid==" + uid + "----oldState===" + oldState + "----newState===" + newState + "----elapseSinceLastState===" + elapseSinceLastState);
            Logger.info("LessonOnlineManager", "------onVideoSubscribeStateChanged-------channel==" + channel + "---uid==" + uid + "----oldState===" + oldState + "----newState===" + newState + "----elapseSinceLastState===" + elapseSinceLastState);

            if (newState == 3) { //订阅成功
                for (OnlineCourseListener listener : listeners) {
                    listener.onRemoteVideoAdded(uid);
                }
            }
        }

        @Override
        public void onRemoteVideoStateChanged(final int uid, int state, int reason, int elapsed) {
            // Screen-share uids are told apart by LessonOnlineCache.isScreenUid. For screens,
            // status 4 is placed on the owning participant, found through toUserUid, so the
            // participant can be marked as sharing.
            writeMeetingLog("------onRemoteVideoStateChanged--------uid===" + uid + "----state===" + state + "---reason===" + reason);
            Logger.info("LessonOnlineManager", "------onRemoteVideoStateChanged--------uid===" + uid + "----state===" + state + "---reason===" + reason);
            boolean isScreenUid = LessonOnlineCache.isScreenUid(uid);
            // For a camera uid, the video-off flag (status 1) is cleared. The listeners are told
            // onRemoteVideoAdded only when the reason is 4 or 2.
            if (state == 2 || state == 1) { //解码中或启动中
                if (isScreenUid) {
                    setupRemoteScreenView(uid);
                } else {
                    addRemoteVideo(uid);
                }
                if (isScreenUid) {
                    LessonOnlineCache.getInstance().addStatus(LessonOnlineCache.toUserUid(uid), 4);
                } else {
                    LessonOnlineCache.getInstance().removeStatus(uid, 1);
                    if (reason == 4 || reason == 2) {
                        for (OnlineCourseListener listener : listeners) {
                            listener.onRemoteVideoAdded(uid);
                        }
                    }
                }
            } else if (state == 0 && reason != 3) { //停止
                // For a screen uid, the share and the owner's status 4 are removed. If it was this
                // client's own share, the listeners get onMasterLeft and the local share is
                // stopped.
                if (isScreenUid) {
                    LessonOnlineCache.getInstance().removeScreenShare(uid);
                    LessonOnlineCache.getInstance().removeStatus(LessonOnlineCache.toUserUid(uid), 4);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uid == LessonOnlineCache.getInstance().localScreenUid) {
                                for (OnlineCourseListener listener : listeners) {
                                    listener.onMasterLeft();
                                }
                                if (screenSharing) {
                                    stopScreenShare();
                                }
                            }
                        }
                    });
                } else {
                    // For a camera uid, the stop marks the participant's video as off.
                    LessonOnlineCache.getInstance().addStatus(uid, 1);
                }
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // A new participant is sent this client's microphone and camera state as a peer
            // message, so their view of this user is correct at once. Screen-share uids receive
            // nothing.
            writeMeetingLog("------onUserJoined--------uid===" + uid + "----elapsed===" + elapsed);
            if (LessonOnlineCache.isScreenUid(uid)) return;
            sendUserDevStatus(uid);

        }

        /**
         * 离开视频
         */
        @Override
        public void onUserOffline(final int uid, final int reason) {
            // Only screen-share uids have their views removed here. Participants leaving is
            // handled by the RTM onMemberLeft callback, so for camera uids reason 2 is ignored and
            // other reasons are only logged.
            writeMeetingLog("------onUserOffline--------uid===" + uid + "----reason===" + reason);
            if (LessonOnlineCache.isScreenUid(uid)) {
                removeRemoteUi(uid);
            } else {
                if (reason == 2) return;
                Logger.info("onlineCourse", "onUserOffline====uid" + uid + "----reason===" + reason);
            }

        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            // Three results are possible for the local user.
            writeMeetingLog("onNetWorkQuality--------uid" + uid + "-----txQuality====" + txQuality + "-----rxQuality===" + rxQuality);
            Logger.info("onNetWorkQuality", "onNetWorkQuality------txQuality====" + txQuality + "-----rxQuality===" + rxQuality);
            // Uid 0 or localUid means the local user, reported with isTeacher true. A 6 in either
            // direction gives BAD. Otherwise an rx value of 4 or 5 gives POOR, and anything else
            // gives GOOD. For example, tx 5 with rx 1 gives GOOD because only rx is checked for
            // POOR.
            if (uid == 0 || uid == LessonOnlineCache.getInstance().localUid) {
                if (txQuality == 6 || rxQuality == 6) {  //网络极差
                    for (OnlineCourseListener listener : listeners) {
                        listener.onNetworkQualityChanged(NetWorkQuality.QUALITY_BAD.ordinal(), true);
                    }
                } else if (rxQuality == 4 || rxQuality == 5) {        //网络质量差
                    for (OnlineCourseListener listener : listeners) {
                        listener.onNetworkQualityChanged(NetWorkQuality.QUALITY_POOR.ordinal(), true);
                    }
                } else {        //其他
                    for (OnlineCourseListener listener : listeners) {
                        listener.onNetworkQualityChanged(NetWorkQuality.QUALITY_GOOD.ordinal(), true);
                    }
                }
            } else { //处理对组员网络差的提示
                // For other uids, only cached participants that are not this client's screen share
                // are considered. Only a tx value of 4 or 5 is reported, as POOR with isTeacher
                // false, so a good quality is never reported for them.
                boolean isMeetingContain = LessonOnlineCache.getInstance().contains(uid);
                boolean isScreenShare = LessonOnlineCache.isLocalScreenUid(uid);
                if (isMeetingContain && !isScreenShare) {
                    //网络质量差的提醒
                    if (txQuality == 4 || txQuality == 5) {
                        for (OnlineCourseListener listener : listeners) {
                            listener.onNetworkQualityChanged(NetWorkQuality.QUALITY_POOR.ordinal(), false);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(final int i) {
            // The raw error code is shown in a toast on the main thread and is not otherwise
            // handled.
            writeMeetingLog("------onError--------i===" + i);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showText(context, "errorcode:" + i);
                }
            });
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            Logger.info("LessonOnlineManager", "------onRemoteVideoStats--------uid===" + stats.uid + "----width=" + stats.width
                    + "---height="
                    + stats.height + "---receivedBitrate=" + stats.receivedBitrate + "---decoderOutputFrameRate="
                    + stats.decoderOutputFrameRate + "---rendererOutputFrameRate=" + stats.rendererOutputFrameRate + "---frozenRate="
                    + stats.frozenRate + "---packetLossRate=" + stats.packetLossRate + "---rxStreamType=" + stats.rxStreamType + "---totalFrozenTime="
                    + stats.totalFrozenTime);

            // Only screen-share statistics are kept, stored on the cached screen-share user.
            if (LessonOnlineCache.isScreenUid(stats.uid)) {
                updateVideoStats(stats);

            }
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            // As audience, the local user is left out of the count: with 5 users as audience the
            // count is 4, and with 5 users as broadcaster it is 5.
            if (stats != null) {
                if (clientRole == Constants.CLIENT_ROLE_AUDIENCE) {
                    brocasterCount = stats.users - 1;
                } else if (clientRole == Constants.CLIENT_ROLE_BROADCASTER) {
                    brocasterCount = stats.users;
                }
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // Every listener sees the raw array before the cache records the volumes.
            // enableAudioVolumeIndication in createRtcEngine sets how often this arrives.
            for (OnlineCourseListener listener : listeners) {
                listener.onVolumeIndication(speakers, totalVolume);
            }
            LessonOnlineCache.getInstance().updateVolumes(speakers);
        }

    };

    /**
     * Closes any dialog still showing first, so only one such dialog is open. With no top activity
     * the message is dropped.
     */
    private void showMessageDialog(String message) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new CustomerDialog(activity);
            dialog.setMessage(message);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Returns at once once the engine has been destroyed.
     */
    private void updateVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        if (rtcEngine == null) {
            return;
        }
        UserStatusData screenData = LessonOnlineCache.getInstance().getScreenShareUser();
        if (screenData != null) {
            screenData.setVideoStats(stats);
        }

    }

    /**
     * Every cached status is reset through resetAllStatus before muteAudioAll is broadcast. The
     * sender does not mute itself.
     */
    public void muteAllAudio() {
        clearUserStatus();
        sendTextMessage("muteAudioAll");
    }

    private void clearUserStatus() {
        LessonOnlineCache.getInstance().resetAllStatus();
    }

    /**
     * 静音开关状态管理
     *
     * @param mute true 静音   false 解除静音
     */
    public void muteLocalAudio(boolean mute) {
        // Returns at once when there is no engine. The role is decided before the stream call:
        // muting drops to audience only if video is already off (status 1), so a user still on
        // camera stays a broadcaster.
        if (rtcEngine == null) return;
        if (mute) { //关闭麦，视频也关闭时转为观众
            UserStatusData localUser = LessonOnlineCache.getInstance().getLocalUser();
            if (localUser != null && localUser.containStatus(1)) {
                rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            }
        } else { //打开麦
            // Unmuting is refused before any change when the limit is reached. For example,
            // maxVideoCount 4 and brocasterCount 4 shows the toast and returns.
            if (brocasterCount >= this.maxVideoCount) {
                ToastUtils.showText(context, this.context.getString(R.string.course_online_brocaster_limited_voice));
                return;
            }
            rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        }
        // A negative return shows the failure toast and leaves the cache flags, the heartbeat and
        // the broadcast untouched.
        int status = rtcEngine.muteLocalAudioStream(mute);
        if (status < 0) {
            ToastUtils.showText(context, context.getString(R.string.control_failed));
        } else {
            // Muting sets status 2, stops the voice heartbeat and sets the level back to zero.
            // Unmuting clears status 2 and restarts the heartbeat at once, removing any pending
            // tick first so only one loop runs.
            if (mute) {
                LessonOnlineCache.getInstance().addStatus(LessonOnlineCache.getInstance().localUid, 2);
                uiHandler.removeMessages(MSG_STRIKE_VOICE);
                LessonOnlineCache.voiceLevel = 0;
            } else {
                LessonOnlineCache.getInstance().removeStatus(LessonOnlineCache.getInstance().localUid, 2);
                uiHandler.removeMessages(MSG_STRIKE_VOICE);
                uiHandler.sendEmptyMessage(MSG_STRIKE_VOICE);
            }
            sendMediaOperate(mute ? 0 : 1, "audio");
        }
    }

    /**
     * 关闭、打开视频
     *
     * @param mute true 关闭   false 打开
     */
    public void muteLocalVideo(boolean mute) {
        // Mirrors muteLocalAudio with the two flags swapped: turning video off drops to audience
        // only if audio status 2 is already set, and turning it on checks the broadcaster limit.
        if (rtcEngine == null) return;
        if (mute) { //关闭视频，麦也关闭时转为观众
            UserStatusData localUser = LessonOnlineCache.getInstance().getLocalUser();
            if (localUser != null && localUser.containStatus(2)) {
                rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            }
        } else { //打开视频
            if (brocasterCount >= this.maxVideoCount) {
                ToastUtils.showText(context, this.context.getString(R.string.course_online_brocaster_limited_video));
                return;
            }
            rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        }
        // enableLocalVideo switches camera capture itself off or on, and a success is broadcast as
        // a mediaOperate message of type video.
        int status = rtcEngine.enableLocalVideo(!mute);
        if (status < 0) {
            ToastUtils.showText(context, context.getString(R.string.control_failed));
        } else {
            if (mute) {
                LessonOnlineCache.getInstance().addStatus(LessonOnlineCache.getInstance().localUid, 1);
            } else {
                LessonOnlineCache.getInstance().removeStatus(LessonOnlineCache.getInstance().localUid, 1);
            }
            sendMediaOperate(mute ? 0 : 1, "video");
        }
    }

    /**
     * 把本地设备状态发送给指定用户
     */
    private void sendUserDevStatus(int uid) {
        // Nothing is sent while the local user is missing from the cache. The receiver parses the
        // message in updateUserStatus.
        try {
            UserStatusData localUser = LessonOnlineCache.getInstance().getUser(LessonOnlineCache.getInstance().localUid);
            if (localUser != null) {
                JSONObject status = new JSONObject();
                // 1 means the device is on, that is, its flag is absent. A local user with only
                // status 2 sends {"userDevStatus":{"videoStatus":1,"audioStatus":0}}.
                int videoStatus = localUser.containStatus(1) ? 0 : 1;
                int audioStatus = localUser.containStatus(2) ? 0 : 1;
                status.put("videoStatus", videoStatus);
                status.put("audioStatus", audioStatus);
                JSONObject json = new JSONObject();
                json.put("userDevStatus", status);
                sendMessageToPeer(uid, json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加远端视频
     */
    private void addRemoteVideo(final int uid) {
        // Posted to the main thread because the call comes from an RTC callback.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                writeMeetingLog("------addRemoteVideo------------uid====" + uid);
                UserStatusData user = LessonOnlineCache.getInstance().getUser(uid);
                // A participant that already has a view only gets its video-off flag cleared, with
                // a change notification if the flag was set. No second canvas is bound. This check
                // comes before the engine null check.
                if (user != null && user.mView != null) {
                    if (!user.containStatus(1)) {
                        return;
                    }
                    user.removeStatus(1);
                    LessonOnlineCache.getInstance().notifyChanged();
                    return;
                }
                if (rtcEngine == null) {
                    return;
                }
                // Unknown uids get a new cache entry before the view is made, so the remote video
                // has somewhere to render.
                if (user == null) {
                    user = new UserStatusData();
                    user.setUid(uid);
                    LessonOnlineCache.getInstance().putUser(user);
                    user.removeStatus(1);
                }
                TextureView view = user.mView = createTextureView(context);
                // HIDDEN rendering crops the video to fill the view.
                rtcEngine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                writeMeetingLog("------addRemoteVideo------------");
            }
        });
    }

    /**
     * 往活动频道发送文本消息.
     */
    private void sendTextMessage(String content) {
        // A channel-wide broadcast with no result callback. It is silently dropped before the RTM
        // channel join and after releaseRtm.
        if (rtmChannel != null) {
            SendMessageOptions sendOptions = new SendMessageOptions();
            sendOptions.enableOfflineMessaging = true;
            sendOptions.enableHistoricalMessaging = false;
            TextRtmMessage message = new TextRtmMessage();
            message.setText(content);
            rtmChannel.sendMessage(message, sendOptions, null);
        }
    }

    /**
     * 在频道内广播本地音视频的开关操作
     */
    private void sendMediaOperate(int op, String type) {
        // Produces {"mediaOperate":{"op":0,"type":"audio"}}. Receivers handle it in
        // onMediaOperateMsg, where op 0 sets the flag and any other value clears it.
        try {
            JSONObject operate = new JSONObject();
            operate.put("op", op);
            operate.put("type", type);
            JSONObject json = new JSONObject();
            json.put("mediaOperate", operate);
            sendTextMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启或停止本地视频预览
     */
    public void setupLocalVideo(boolean enabled, TextureView view, int uid) {
        // Enabling binds the canvas and starts the preview.
        if (rtcEngine == null) return;
        if (enabled) {
            rtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            rtcEngine.startPreview();
        } else {
            // Disabling only stops the preview; the canvas stays bound.
            rtcEngine.stopPreview();
        }
    }

    /**
     * Only changes whether this client receives the remote stream; no message is sent to the other
     * participant. Screen-share uids and the local uid are ignored.
     */
    public void setRemoteVideoMuted(int uid, boolean mute) {
        writeMeetingLog("------muteRemoteVideo--------uid===" + uid + "----mute===" + mute);
        Logger.info("LessonOnlineManager", "------muteRemoteVideo--------uid===" + uid + "----mute===" + mute);
        if (rtcEngine != null && !LessonOnlineCache.isScreenUid(uid)) {
            if (LessonOnlineCache.getInstance().localUid == uid) {
                return;
            }
            rtcEngine.muteRemoteVideoStream(uid, mute);
        }
    }

    /**
     * RTM频道回调
     */
    public RtmChannelListener rtmChannelListener = new RtmChannelListener() {
        @Override
        public void onMemberCountUpdated(int count) {
            // The listeners are called directly on the RTM callback thread with the count the SDK
            // reports.
            writeMeetingLog("----onMemberCountUpdated====" + count);
            Logger.info("onlineCourse", "onMemberCountUpdated====" + count);
            for (OnlineCourseListener listener : listeners) {
                listener.onMemberCountUpdated(count);
            }
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            // Member ids are expected to be numeric uid strings. A non-numeric id makes parseInt
            // throw before the member is added.
            writeMeetingLog("onMemberJoined====" + member.getUserId() + "----" + member.getChannelId());
            Logger.info("onlineCourse", "onMemberJoined====" + member.getUserId() + "----" + member.getChannelId());
            Integer.parseInt(member.getUserId());
            LessonOnlineCache.getInstance().addMember(member);
            LessonOnlineCache.getInstance().notifyChanged();
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            writeMeetingLog("onMemberLeft====" + member.getUserId() + "----" + member.getChannelId());
            Logger.info("onlineCourse", "onMemberLeft====" + member.getUserId() + "----" + member.getChannelId());
            // The cache is keyed by the integer uid, so the id string is parsed before the member
            // is removed.
            int uid = Integer.parseInt(member.getUserId());
            LessonOnlineCache.getInstance().removeMember(uid);
            LessonOnlineCache.getInstance().notifyChanged();
        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember member) {
            // Messages from this client and messages with empty text are ignored.
            if (member != null && !TextUtils.equals(member.getUserId(), "" + LessonOnlineCache.getInstance().localUid) && rtmMessage != null
                    && !TextUtils.isEmpty(rtmMessage.getText())) {
                writeMeetingLog("---------onMessageReceived-------uid===" + member.getUserId()
                        + "-------rtmMessage===" + rtmMessage.getText());
                Logger.info("LessonOnlineManager", "onMessageReceived:" + member.getUserId() + ";" + rtmMessage.getText());
                String text = rtmMessage.getText();
                // Only the creator ends the meeting; the creator or a teacher mutes all and sets assistants.
                int senderRole = LessonOnlineCache.getUserRole(Integer.parseInt(member.getUserId()));
                // muteAudioAll is obeyed only when the sender's role is above 0 and the receiver's
                // role is 0, so teachers and the creator keep their audio. The dialog comes before
                // the mute because showVoiceMutedDialog shows nothing once status 2 is set.
                if (TextUtils.equals(text, "muteAudioAll") && senderRole > 0 && LessonOnlineCache.getUserRole(LessonOnlineCache.getInstance().localUid) == 0) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showVoiceMutedDialog();
                            muteLocalAudio(true);
                        }
                    });
                } else if (TextUtils.equals(text, "master_endMeeting") && senderRole == 2) {
                    // Only role 2, the role refreshMembers gives the creator, can end the meeting
                    // here. showFinishedDialog leaves the channel itself.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFinishedDialog();
                        }
                    });
                } else {
                    // Any other text must be JSON. setTeacher is accepted only from roles above 0,
                    // mediaOperate from anyone, and text that is not JSON ends in the catch block
                    // and is only logged.
                    int uid = Integer.parseInt(member.getUserId());
                    try {
                        JSONObject json = new JSONObject(text);
                        JSONObject setTeacher = json.optJSONObject("setTeacher");
                        if (setTeacher != null) {
                            if (senderRole > 0) {
                                onSetTeacherMsg(setTeacher);
                            }
                        } else {
                            JSONObject mediaOperate = json.optJSONObject("mediaOperate");
                            if (mediaOperate != null) {
                                onMediaOperateMsg(uid, mediaOperate);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember member) {
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember member) {
        }
    };

    /**
     * RTM回调
     */
    public RtmClientListener clientListener = new RtmClientListener() {
        @Override
        public void onMessageReceived(final RtmMessage rtmMessage, final String peerId) {
            // Peer messages from this client's own uid and null messages are dropped.
            if (rtmMessage == null || TextUtils.equals(peerId, "" + LessonOnlineCache.getInstance().localUid)) return;
            writeMeetingLog("-----peer_onMessageReceived-----uid====" + peerId + "------rtmMessage===" + rtmMessage.getText());
            Logger.info("LessonOnlineManager", "peer_onMessageReceived:" + peerId + ";" + rtmMessage.getText());

            // Device status is applied before the role check, so any participant's greeting from
            // onUserJoined is accepted.
            if (rtmMessage.getText().contains("userDevStatus")) {
                updateUserStatus(rtmMessage.getText(), peerId);
            }
            // Only the creator or a teacher controls another participant.
            if (LessonOnlineCache.getUserRole(Integer.parseInt(peerId)) == 0) {
                return;
            }

            // Each command is compared for equality, so at most one branch runs. muteVideoPeer
            // turns the camera off without asking, while the two unmute commands only open dialogs
            // that the user can accept or refuse.
            if (TextUtils.equals(rtmMessage.getText(), "muteVideoPeer")) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        muteLocalVideo(true);
                    }
                });
            }

            // The participant decides in the dialog; refusing sends no reply to the requester.
            if (TextUtils.equals(rtmMessage.getText(), "unmuteAudioPeer")) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTeacherAudioRequest(peerId);
                    }
                });
            }

            if (TextUtils.equals(rtmMessage.getText(), "unmuteVideoPeer")) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showVideoRequestDialog(peerId);
                    }
                });
            }

            // The dialog goes first because it checks status 2, which muteLocalAudio would already
            // have set.
            if (TextUtils.equals(rtmMessage.getText(), "muteAudioPeer")) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showVoiceMutedDialog();
                        muteLocalAudio(true);
                    }
                });
            }

            // showRemovedDialog leaves the channel before the dialog is shown.
            if (TextUtils.equals(rtmMessage.getText(), "kickPeer")) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRemovedDialog();
                    }
                });
            }
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Only reason 8 is acted on; other state changes are ignored.
            if (reason == 8) { //在其他设备登录
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDeviceConflictDialog();
                    }
                });
            }
        }
    };

    /**
     * A puid missing from the contacts still produces an entry with just the uid. The result has
     * the form {"memberInfo":[{"uid":...,"uname":...,"name":...,"email":...,"phone":...}]}. It is
     * null if anything throws, and the array is empty for a blank puid.
     */
    private String buildMemberInfoJson(String uid) {
        try {
            ContactPersonInfo personInfo = ContactDao.getInstance(context).findByPuid(uid);
            if (personInfo == null) {
                personInfo = new ContactPersonInfo();
                personInfo.setPuid(uid);
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObj = buildContactJson(personInfo);
            if (jsonObj != null) {
                jsonArray.put(jsonObj);
            }
            JSONObject innerJson = new JSONObject();
            innerJson.put("memberInfo", jsonArray);
            return innerJson.toString();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * The video-off flag is set locally before the peer is told. The target then runs
     * muteLocalVideo(true), which broadcasts the same change to everyone.
     */
    public void muteRemoteVideo(final int uid) {
        UserStatusData userStatusData = LessonOnlineCache.getInstance().getUser(uid);
        if (userStatusData != null) {
            if (!userStatusData.containStatus(1)) {
                LessonOnlineCache.getInstance().addStatus(uid, 1);
            }
        }

        sendMessageToPeer(uid, "muteVideoPeer");
    }

    /**
     * Only a request. Cache flags change when the target accepts and broadcasts mediaOperate.
     */
    public void unmuteRemoteVideo(final int uid) {
        sendMessageToPeer(uid, "unmuteVideoPeer", new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.info("LessonOnlineManager", "unmuteVideoPeer:onSuccess:" + uid);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger.info("LessonOnlineManager", "unmuteVideoPeer:onFailure:" + uid);
            }
        });
    }

    /**
     * Sets the flag through appendStatus on the cached object rather than through the cache's
     * addStatus.
     */
    public void muteAudioPeer(final int uid) {
        UserStatusData userStatusData = LessonOnlineCache.getInstance().getUser(uid);
        if (userStatusData != null) {
            if (!userStatusData.containStatus(2)) {
                userStatusData.appendStatus(2);
            }
        }
        sendMessageToPeer(uid, "muteAudioPeer");
    }

    public void unmuteAudioPeer(final int uid) {
        sendMessageToPeer(uid, "unmuteAudioPeer", new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.info("LessonOnlineManager", "unmuteAudioPeer:onSuccess:" + uid);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger.info("LessonOnlineManager", "unmuteAudioPeer:onFailure:" + uid);
            }
        });
    }

    /**
     * The result is only logged.
     */
    public void sendMessageToPeer(int uid, String msg) {
        sendMessageToPeer(uid, msg, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.info("LessonOnlineManager", "sendMessageToPeer:onSuccess");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger.info("LessonOnlineManager", "sendMessageToPeer:onFailure");
            }
        });
    }

    /**
     * The peer id is the uid written as a decimal string. The message is dropped when no RTM
     * client exists.
     */
    public void sendMessageToPeer(int uid, String msg, ResultCallback<Void> callback) {
        if (rtmClient != null) {
            SendMessageOptions sendOptions = new SendMessageOptions();
            sendOptions.enableOfflineMessaging = true;
            sendOptions.enableHistoricalMessaging = false;
            TextRtmMessage message = new TextRtmMessage();
            message.setText(msg);
            rtmClient.sendMessageToPeer("" + uid, message, sendOptions, callback);
        }
    }

    /**
     * Public entry point that hands over to kickPeer.
     */
    public void kickMember(int uid) {
        kickPeer(uid);
    }

    private void kickPeer(final int uid) {
        String uidStr = "" + uid;
        // When voiceRestricted is true, the kick message goes out only after the server answers
        // with result 1. A failed or refused request sends nothing.
        if (voiceRestricted) {
            LessonOnlineApi.kickMember(meetingUuid, uidStr, classId, new Observer<Resource<TData<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<TData<String>> resource) {
                    if (!resource.isLoading()) {
                        if (resource.isSuccess()) {
                            TData<String> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                sendMessageToPeer(uid, "kickPeer");
                            }
                        } else {
                            resource.getMessage();
                        }
                    }
                }
            });
        } else {
            sendMessageToPeer(uid, "kickPeer");
        }
    }

    /**
     * 移除远端用户的界面
     */
    private void removeRemoteUi(final int uid) {
        // Posted to the main thread because it is reached from an RTC callback.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                writeMeetingLog("------doRemoveRemoteUi--------uid===" + uid);
                // A screen-share uid present in the cache is removed. Its owner's own client gets
                // onMasterLeft and stops sharing, and every other client gets
                // onRemoteVideoRemoved.
                if (LessonOnlineCache.isScreenUid(uid) && LessonOnlineCache.getInstance().contains(uid)) {
                    writeMeetingLog("------doRemoveRemoteUi------------00000");
                    LessonOnlineCache.getInstance().removeScreenShare(uid);
                    if (uid == LessonOnlineCache.getInstance().localScreenUid) {
                        for (OnlineCourseListener listener : listeners) {
                            listener.onMasterLeft();
                        }
                        if (screenSharing) {
                            stopScreenShare();
                        }
                    } else {
                        for (OnlineCourseListener listener : listeners) {
                            listener.onRemoteVideoRemoved();
                        }
                    }
                    return;
                }
                // A camera uid that is not in the cache is ignored; otherwise the member is
                // removed.
                if (LessonOnlineCache.getInstance().getUser(uid) == null) {
                    return;
                }
                LessonOnlineCache.getInstance().removeMember(uid);
                writeMeetingLog("------doRemoveRemoteUi--------------------");
                Logger.info("onlineCourse", "doRemoveRemoteUi====uid" + uid + "---size====" + LessonOnlineCache.getInstance().getUsers().size());
            }
        });
    }

    /**
     * Rebuilds the member list from the RTM channel.
     */
    public void refreshMembers() {
        if (rtmChannel != null) {
            // Once more than 500 users are cached, the list is no longer refreshed.
            if (LessonOnlineCache.getInstance().getUsers().size() > 500) {
                return;
            }
            rtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> rtmChannelMembers) {
                    // The list is cleared and rebuilt from the full RTM member list, so members
                    // that were missed are dropped. The creator is marked with role 2 and every
                    // listener receives the new count. A failed request changes nothing.
                    LessonOnlineCache.getInstance().clearMembers();
                    if (rtmChannelMembers != null && !rtmChannelMembers.isEmpty()) {
                        for (RtmChannelMember member : rtmChannelMembers) {
                            LessonOnlineCache.getInstance().addMember(member);
                        }
                    }
                    Logger.info("onlineCourse", "getMembers====" + LessonOnlineCache.getInstance().getUsers().size());
                    // The creator is looked up by the puid string from getCreatorPuid.
                    UserStatusData creator = LessonOnlineCache.getInstance().getUser(LessonOnlineCache.getCreatorPuid());
                    if (creator != null) {
                        creator.setRole(2);
                    }
                    LessonOnlineCache.getInstance().notifyChanged();
                    int count = LessonOnlineCache.getInstance().getUsers().size();
                    //更新参会人数
                    for (OnlineCourseListener listener : listeners) {
                        listener.onMemberCountUpdated(count);
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });
        }
    }

    /**
     * A group already held by GroupManager sets voiceRestricted at once. Otherwise the group is
     * loaded in the background and the flag keeps its old value until the callback arrives with an
     * EMGroup.
     */
    public void loadGroupInfo(String groupId) {
        GroupModel group = GroupManager.getGroup(groupId);
        if (group != null) {
            voiceRestricted = GroupHelper.isRestricted(group);
        } else {
            GroupManager.loadGroup(groupId, false, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result instanceof EMGroup) {
                        EMGroup emGroup = (EMGroup) result;
                        voiceRestricted = GroupHelper.isRestricted(emGroup);
                    }
                }
            });
        }
    }

    /**
     * Called after every setTeacher message. A class is saved to ClazzCache only if it has a
     * course with a non-empty id, so the cached role reflects the change.
     */
    private void loadClazzInfo() {
        final String url = UrlBuilder.getClazzInfoUrl(context, classId);
        ApiClient.builder().converter(new ResponseConverter<Clazz>() {
            @Override
            public Clazz convert(ResponseBody body) throws IOException {
                String json = body.string();
                return parseClazz(json);
            }
        }).baseUrl(ApiHosts.HOST).create(ClazzApi.class).getClazz(url).observeForever(new Observer<Resource<Clazz>>() {
            @Override
            public void onChanged(@Nullable Resource<Clazz> resource) {
                // Only a successful response with data is considered.
                if (resource.isSuccess() && resource.data != null) {
                    Clazz result = resource.data;
                    BaseGearBean course = result.course;
                    if (course != null && !TextUtils.isEmpty(course.id)) {
                        ClazzCache.getInstance(context).save(result);

                    }
                }
            }
        });
    }

    /**
     * Returns null for empty text, a missing or empty data array, or JSON that fails before the
     * Clazz is built. A failure after that returns a partly filled Clazz.
     */
    public static Clazz parseClazz(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Clazz clazz = null;
        try {
            JSONArray dataArray = new JSONObject(json).optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                // Only the first element of data is read.
                JSONObject clazzJson = (JSONObject) dataArray.get(0);
                clazz = new Clazz();
                clazz.id = clazzJson.optString("id");
                clazz.chatid = clazzJson.optString("chatid");
                clazz.bbsid = clazzJson.optString("bbsid");
                clazz.name = clazzJson.optString("name");
                clazz.isfiled = clazzJson.optInt("isfiled");
                int role = clazzJson.optInt("isteacher");
                JSONObject courseJson = clazzJson.optJSONObject("course");
                if (courseJson != null) {
                    // The course data value is read as a string and decoded into a list of Course.
                    // Only the first course is kept, and the class's isteacher value is copied
                    // onto it as its role.
                    List<Course> courses = JsonCodecProvider.getInstance().fromJson(courseJson.optString("data"),
                            new TypeToken<List<Course>>() {
                            }.getType());
                    if (courses != null && courses.size() > 0) {
                        clazz.course = courses.get(0);
                        if (clazz.course != null) {
                            clazz.course.role = role;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Fetches the course's teacher and assistant team.
     */
    private void loadTeacherCourseManage(String courseId) {
        ApiClient.builder().converter(new ResponseConverter<TeacherCourseManageResponse>() {
            @Override
            public TeacherCourseManageResponse convert(ResponseBody body) throws IOException {
                String json = body.string();
                return JsonCodecProvider.getInstance().fromJson(json, TeacherCourseManageResponse.class);
            }
        }).baseUrl(ApiHosts.HOST).create(CourseApi.class).getTeacherCourseManage(courseId)
                .observeForever(new Observer<Resource<TeacherCourseManageResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource<TeacherCourseManageResponse> resource) {
                        if (!resource.isLoading()) {
                            if (resource.isSuccess()) {
                                TeacherCourseManageResponse courseManageResponse = resource.data;
                                if (courseManageResponse != null && courseManageResponse.getResult() == 1) {
                                    syncTeamTeachers(resource.data);
                                }
                            } else {
                                resource.getMessage();
                            }
                        }
                    }
                });
    }

    /**
     * Adds team teachers and assistants to the shared id list without clearing it first, so ids
     * from earlier loads stay. Blank ids and duplicates are skipped, and refreshRoles then updates
     * the roles of cached users.
     */
    private void syncTeamTeachers(TeacherCourseManageResponse response) {
        if (response.getData() != null) {
            List<CourseTeacher> teacherList = response.getData().getTeamTeacherList();
            if (teacherList != null && !teacherList.isEmpty()) {
                for (CourseTeacher teacher : teacherList) {
                    String puid = teacher.getUserId();
                    if (!TextUtils.isEmpty(puid) && !LessonOnlineCache.getTeacherIds().contains(puid)) {
                        LessonOnlineCache.getTeacherIds().add(puid);
                    }
                }
            }
            List<CourseTeacher> assistantList = response.getData().getTeamAssistantList();
            if (assistantList != null && !assistantList.isEmpty()) {
                for (CourseTeacher teacher : assistantList) {
                    String puid = teacher.getUserId();
                    if (!TextUtils.isEmpty(puid) && !LessonOnlineCache.getTeacherIds().contains(puid)) {
                        LessonOnlineCache.getTeacherIds().add(puid);
                    }
                }
            }
            //更新小屏的角色问题
            LessonOnlineCache.getInstance().refreshRoles();
        }
    }

    /**
     * Both branches pass accessToken as the course id. isPrivate chooses the course-management
     * endpoint over the class teacher list.
     */
    public void refreshTeachers(boolean isPrivate) {
        if (isPrivate) {
            loadTeacherCourseManage(accessToken);
        } else {
            loadTeacherList(accessToken, classId);
        }
    }

    /**
     * Blank text gives an empty TeacherListData with its default result.
     */
    private TeacherListData parseTeacherList(String json) {
        TeacherListData teacherListData = new TeacherListData();
        if (StringUtils.isBlank(json)) {
            return teacherListData;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Result 1 decodes data and sets the result to 1. Any other result sets 0, and the
            // caller then ignores the list.
            if (jsonObject.optInt("result") == 1) {
                String data = jsonObject.optString("data");
                teacherListData = JsonCodecProvider.getInstance().fromJson(data, TeacherListData.class);
                teacherListData.setResult(1);
            } else {
                teacherListData.setResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return teacherListData;
    }

    /**
     * Fetches the class teacher list.
     */
    private void loadTeacherList(String courseId, String classId) {
        ApiClient.builder().converter(new ResponseConverter<TeacherListData>() {
            @Override
            public TeacherListData convert(ResponseBody body) throws IOException {
                String json = body.string();
                return parseTeacherList(json);
            }
        }).baseUrl(ApiHosts.HOST).create(TeacherApi.class).getTeacherList(courseId, classId).observeForever(new Observer<Resource<TeacherListData>>() {
            @Override
            public void onChanged(@Nullable Resource<TeacherListData> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        TeacherListData result = resource.data;
                        if (result != null && result.getResult() == 1) {
                            syncTeacherList(resource.data);
                        }
                    } else {
                        resource.getMessage();
                    }
                }
            }
        });
    }

    private void syncTeacherList(TeacherListData teacherList) {
        // Unlike syncTeamTeachers, this clears the shared id list first, so removed teachers lose
        // their role.
        LessonOnlineCache.getTeacherIds().clear();
        List<StudentClassMember> teamTeachers = teacherList.getTeamTeacherData();
        if (teamTeachers != null && !teamTeachers.isEmpty()) {
            for (StudentClassMember member : teamTeachers) {
                String puid = member.getUserId();
                if (!TextUtils.isEmpty(puid) && !LessonOnlineCache.getTeacherIds().contains(puid)) {
                    LessonOnlineCache.getTeacherIds().add(puid);
                }
            }
        }
        List<StudentClassMember> assistantList = teacherList.getTeamAssistantData();
        if (assistantList != null && !assistantList.isEmpty()) {
            for (StudentClassMember member : assistantList) {
                String puid = member.getUserId();
                if (!TextUtils.isEmpty(puid) && !LessonOnlineCache.getTeacherIds().contains(puid)) {
                    LessonOnlineCache.getTeacherIds().add(puid);
                }
            }
        }
        //更新小屏的角色问题
        LessonOnlineCache.getInstance().refreshRoles();
    }

    /**
     * 设置或取消助教
     *
     * @param puid 成员puid
     * @param add  true 设置  false 取消
     */
    public void setTeacher(final String puid, boolean add) {
        // Requires a puid and an accessToken; adding also requires classId. Removal goes through
        // removeTeacher.
        if (!TextUtils.isEmpty(puid) && !TextUtils.isEmpty(accessToken)) {
            if (!add) {
                removeTeacher(puid);
            } else {
                if (TextUtils.isEmpty(classId)) {
                    return;
                }
                // The member's contact details go with the request as memberInfo JSON.
                ApiClient.forHost(ApiHosts.HOST).create(CourseApi.class).addTeacher(classId, accessToken, "3", buildMemberInfoJson(puid)).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // Success means an HTTP success with result 1 in the body. The change
                            // is broadcast before the local cache is updated; a failed request is
                            // ignored.
                            if (response.isSuccessful() && new JSONObject(response.body()).optInt("result") == 1) {
                                sendSetTeacherMessage(puid, 1);
                                LessonOnlineCache.getInstance().setTeacher(puid, 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * Sends the removal request to the server.
     */
    private void removeTeacher(final String puid) {
        ApiClient.forHost(ApiHosts.HOST).create(CourseApi.class).removeTeacher(accessToken, puid).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject json = new JSONObject(response.body());
                        // The removal endpoint reports success through a boolean status field,
                        // defaulting to false, rather than through result.
                        boolean status = json.optBoolean("status", false);
                        json.optString("msg");
                        if (status) {
                            sendSetTeacherMessage(puid, 0);
                            LessonOnlineCache.getInstance().setTeacher(puid, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Broadcasts {"setTeacher":{"op":1,"memberPuid":...,"operator":...}}, with op 1 to add and 0
     * to remove. The operator is this account's puid.
     */
    public void sendSetTeacherMessage(String puid, int op) {
        try {
            JSONObject setTeacher = new JSONObject();
            setTeacher.put("op", op);
            setTeacher.put("memberPuid", puid);
            setTeacher.put("operator", AccountManager.getInstance().getAccount().getPuid());
            JSONObject json = new JSONObject();
            json.put("setTeacher", setTeacher);
            sendTextMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing op, memberPuid or operator throws JSONException inside the try and is only logged.
     */
    private void onSetTeacherMsg(JSONObject json) {
        try {
            final int op = json.getInt("op");
            final String memberPuid = json.getString("memberPuid");
            final String operator = json.getString("operator");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // op 1 makes the member a teacher; any other value removes the role.
                    LessonOnlineCache.getInstance().setTeacher(memberPuid, op != 1 ? 0 : 1);
                    // A dialog is shown only to the affected member, and only for a positive op.
                    // It names the operator from contacts, falling back to the raw puid.
                    if (TextUtils.equals(memberPuid, AccountManager.getInstance().getAccount().getPuid()) && op > 0) {
                        ContactPersonInfo person = ContactDao.getInstance(context).findByPuid(operator);
                        String name = person != null ? person.getShowName() : operator;
                        showMessageDialog(name + context.getString(R.string.course_online_has_been_set_assistant));
                    }
                    // Every client reloads class information after any assistant change.
                    loadClazzInfo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing fields throw and are logged, and an unknown type is ignored. For example, op 0 with
     * type video sets status 1 for the sender.
     */
    private void onMediaOperateMsg(int uid, JSONObject json) {
        try {
            writeMeetingLog("-----onMediaOperateMsg-----uid====" + uid + "------json===" + json.toString());
            int op = json.getInt("op");
            String type = json.getString("type");
            if (TextUtils.equals(type, "audio")) {
                if (op == 0) {
                    LessonOnlineCache.getInstance().addStatus(uid, 2);
                } else {
                    LessonOnlineCache.getInstance().removeStatus(uid, 2);
                }
            } else if (TextUtils.equals(type, "video")) {
                if (op == 0) {
                    LessonOnlineCache.getInstance().addStatus(uid, 1);
                } else {
                    LessonOnlineCache.getInstance().removeStatus(uid, 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the device status that a peer sends on joining.
     */
    private void updateUserStatus(String msg, String peerId) {
        writeMeetingLog("------updateStatus--------msg===" + msg + "-----sid====" + peerId);
        try {
            JSONObject jsonObject = new JSONObject(msg).getJSONObject("userDevStatus");
            int videoStatus = jsonObject.optInt("videoStatus");
            int audioStatus = jsonObject.optInt("audioStatus");
            int uid = Integer.parseInt(peerId);
            UserStatusData user = LessonOnlineCache.getInstance().getUser(uid);
            if (user != null) {
                // Only 1 means on and clears the flag; any other value, including a missing field
                // read as 0, sets it. {"videoStatus":0,"audioStatus":1} sets status 1 and clears
                // status 2.
                if (audioStatus == 1) {
                    user.removeStatus(2);
                } else {
                    user.appendStatus(2);
                }
                if (videoStatus == 1) {
                    user.removeStatus(1);
                } else {
                    user.appendStatus(1);
                }
            }
            // Even when the uid is not cached, a change notification is scheduled 1000 ms later,
            // so several status messages arriving together can be handled in one refresh.
            LessonOnlineCache.getInstance().notifyChangedDelayed(1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing contact or a blank puid; otherwise it returns the five contact
     * fields.
     */
    private JSONObject buildContactJson(ContactPersonInfo contactPersonInfo) {
        if (contactPersonInfo == null || StringUtils.isBlank(contactPersonInfo.getPuid())) {
            return null;
        }
        try {
            JSONObject contactJson = new JSONObject();
            contactJson.put("uid", contactPersonInfo.getPuid());
            contactJson.put("uname", contactPersonInfo.getUname());
            contactJson.put("name", contactPersonInfo.getName());
            contactJson.put("email", contactPersonInfo.getEmail());
            contactJson.put("phone", contactPersonInfo.getPhone());
            return contactJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports the state with a null callback, so the result is ignored.
     */
    private void notifyMeetingState(int status) {
        LessonOnlineApi.notifyMeetingState(meetingUuid, "" + status, null);
    }

    /**
     * The same flow as the other closing dialogs.
     */
    private void showFinishedDialog() {
        // The session is torn down before anything is shown. Dismissing the dialog posts
        // CloseMeetingEvent so the meeting screen can close; with no top activity the event is
        // posted at once.
        leaveChannelQuietly();
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            // The count-down button arguments 3 and 1 are passed to CustomerCountDownDialog as
            // they are.
            CustomerCountDownDialog dialog = new CustomerCountDownDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_has_finished));
            dialog.setCountDownButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, 3, 1);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new CloseMeetingEvent());
                }
            });
            dialog.show();
        } else {
            EventBus.getDefault().post(new CloseMeetingEvent());
        }
    }

    /**
     * Leaves the channel at once, then follows the same dialog and CloseMeetingEvent flow as
     * showFinishedDialog.
     */
    private void showRemovedDialog() {
        leaveChannelQuietly();
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_has_been_removed_from_class));
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new CloseMeetingEvent());
                }
            });
            dialog.show();
        } else {
            EventBus.getDefault().post(new CloseMeetingEvent());
        }
    }

    /**
     * Shows the notice only while the local microphone is still open (status 2 absent). This is
     * why callers show it before calling muteLocalAudio(true).
     */
    private void showVoiceMutedDialog() {
        UserStatusData userStatusData = LessonOnlineCache.getInstance().getUser(LessonOnlineCache.getInstance().localUid);
        if (userStatusData != null) {
            boolean muted = userStatusData.containStatus(2);
            if (!muted) {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null) {
                    CustomerDialog dialog = new CustomerDialog(activity);
                    dialog.setMessage(activity.getString(R.string.course_online_voice_been_muted));
                    dialog.setPositiveButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Can run before the RTC engine exists. It still ends with CloseMeetingEvent, posted either
     * when the dialog is dismissed or at once.
     */
    private void showInitFailedDialog() {
        leaveChannelQuietly();
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_init_failed));
            dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new CloseMeetingEvent());
                }
            });
            dialog.show();
        } else {
            EventBus.getDefault().post(new CloseMeetingEvent());
        }
    }

    /**
     * Reached when RTM reports reason 8. It leaves the channel and closes the meeting like the
     * other closing dialogs.
     */
    private void showDeviceConflictDialog() {
        leaveChannelQuietly();
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(activity.getString(R.string.course_online_devices_conflict_tip));
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new CloseMeetingEvent());
                }
            });
            dialog.show();
        } else {
            EventBus.getDefault().post(new CloseMeetingEvent());
        }
    }


    /**
     * With reset false, the window stays while the cached screen share is this client's own. With
     * reset true, leaveChannel always removes it.
     */
    public void removeFloatView(boolean reset) {
        if (!reset) {
            UserStatusData screenData = LessonOnlineCache.getInstance().getScreenShareUser();
            if (screenData != null && LessonOnlineCache.isLocalScreenUid(screenData.mUid)) {
                return;
            }
        }
        // The window position is saved before removal so the next showFloatView puts it back in
        // the same place.
        if (floatView != null) {
            if (floatLayoutParams != null) {
                floatX = floatLayoutParams.x;
                floatY = floatLayoutParams.y;
            } else {
                floatX = -1;
                floatY = -1;
            }
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
    }

    public void hideFloatView() {
        removeFloatView(false);
    }

    /**
     * Shows the floating window that returns to the lesson screen.
     */
    public void showFloatView() {
        // hideFloatView removes any existing window unless this client is sharing its screen; in
        // that case the window stays shown and the isShown check returns.
        hideFloatView();
        if (floatView != null && floatView.isShown()) {
            return;
        }
        if (floatView == null) {
            floatView = new FloatOnlineCourseView(context);
        }
        // Tapping stops this client's own screen share, opens the lesson screen on the top
        // activity (or the root activity if the top one is finishing), then hides the window.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserStatusData screenData = LessonOnlineCache.getInstance().getScreenShareUser();
                if (screenData != null && LessonOnlineCache.isLocalScreenUid(screenData.mUid)) {
                    stopScreenShare();
                }
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null && !activity.isFinishing()) {
                    LessonOnlineLauncher.open(activity);
                } else {
                    LessonOnlineLauncher.open(ActivityStack.getInstance().getRootActivity());
                }
                hideFloatView();
            }
        });

        //初始化window管理类用于添加窗口
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        //设置悬浮窗属性
        floatLayoutParams = AttachmentManager.getInstance().getFloatLayoutParams();
        if (floatLayoutParams == null) {
            floatLayoutParams = new WindowManager.LayoutParams();
        }
        //设置窗口类型
        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        //如果sdk版本小于26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before Android O the older TYPE_PHONE window type is used. Either overlay type needs
            // the overlay permission to be granted.
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        //不可聚焦，窗口外的触摸传给下层窗口
        floatLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        //以屏幕左上角为坐标原点
        floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //首次显示时放在屏幕右下方
        if (floatX < 0 && floatY < 0) {
            // The first position is measured from the screen size. On a 1080 px wide screen at
            // density 3, 79 dp is 237 px, so x is 843.
            floatX = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 79.0F);
            floatY = DisplayUtils.getScreenHeight(context) - DisplayUtils.dp2px(context, 164.0F);
        }
        floatLayoutParams.x = floatX;
        floatLayoutParams.y = floatY;

        //设置悬浮窗口长宽(px)
        floatLayoutParams.width = DisplayUtils.dp2px(context, 74.0F);
        // A square of 74 dp, which is 222 px at density 3.
        floatLayoutParams.height = DisplayUtils.dp2px(context, 74.0F);
        windowManager.addView(floatView, floatLayoutParams);

    }

    /**
     * Registered with ActivityStack by initRtm and removed by releaseRtm.
     */
    public ActivityStateListener activityCallback = new ActivityStateAdapter() {
        @Override
        public void onAppForeground(final Activity activity) {
            if (activity != null) {
                CommonNotificationService.cancelNotification(activity);
            }
            refreshWakeLock();
        }

        @Override
        public void onAppBackground(Activity activity) {
            // Only while an engine exists does going to the background show an ongoing
            // notification and the float window. The notification reopens LesssonOnlineActivitySw
            // with fromPop set to true. The wake lock is released in every case, and coming back
            // to the foreground cancels the notification and reevaluates the lock.
            if (rtcEngine != null && activity != null) {
                Intent notificationIntent = new Intent(context, LesssonOnlineActivitySw.class);
                notificationIntent.putExtra("fromPop", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                CommonNotificationService.showNotification(activity, activity.getString(R.string.app_name_study), context.getString(R.string.course_online_operating), pendingIntent);
                showFloatView();
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    /**
     * 创建RTM客户端并登录
     */
    public void initRtm(Activity activity) {
        // Entry point of the start-up chain: initRtm, then loginRtm, then joinRtmChannel, then
        // createRtcEngine and refreshMembers on the main thread. Any failure along the way ends in
        // showInitFailedDialog.
        try {
            rtmClient = RtmClient.createInstance(activity, rtcAppId, clientListener);
            setupRtmLog();
            loginRtm(activity, rtmToken, channelName, "" + LessonOnlineCache.getInstance().localUid);
            // The app state listener is registered as soon as login is requested, not when it
            // succeeds; releaseRtm removes it on every leave path.
            ActivityStack.getInstance().addStateListener(activityCallback);
        } catch (Exception e) {
            showInitFailedDialog();
            e.printStackTrace();
        }
    }

    /**
     * The RTM user id is the same localUid the RTC join uses, as a string.
     */
    private void loginRtm(final Activity activity, String token, final String channel, String uid) {
        if (rtmClient != null) {
            rtmClient.login(token, uid, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // If the starting activity is already finishing, the chain stops after login,
                    // and the client stays logged in until leaveChannel releases RTM.
                    if (ActivityUtils.isFinishing(activity)) {
                        return;
                    }
                    joinRtmChannel(activity, channel);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showInitFailedDialog();
                        }
                    });
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showInitFailedDialog();
                }
            });
        }
    }

    /**
     * Creates the RTM channel and joins it.
     */
    private void joinRtmChannel(final Activity activity, String channel) {
        if (rtmClient != null) {
            // The channel listener is attached before join, so membership and message events from
            // the moment of joining are caught.
            rtmChannel = rtmClient.createChannel(channel, rtmChannelListener);
            rtmChannel.join(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // The RTC engine is created only after the RTM join succeeds. Posting to the
                    // main thread is needed because RTM callbacks arrive on an SDK thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            createRtcEngine(activity);
                            refreshMembers();
                        }
                    });
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showInitFailedDialog();
                        }
                    });
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showInitFailedDialog();
                }
            });
        }
    }

    /**
     * Sets the RTM log file.
     */
    private void setupRtmLog() {
        if (rtmClient == null) {
            return;
        }
        String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String logfileName = dateStr + "_" + AccountManager.getInstance().getAccount().getPuid()
                + "_rtm" + ".log";
        File file = new File(AppPaths.rootDir + File.separator
                + "log/agora", logfileName);
        File logDir = file.getParentFile();
        try {
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // The file is log/agora/yyyyMMdd_puid_rtm.log under AppPaths.rootDir. Any exception
            // returns quietly and leaves the SDK log path unchanged.
            rtmClient.setLogFile(file.getPath());
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Same as setupRtmLog, but for the RTC engine, using a _rtc file name.
     */
    private void setupRtcLog() {
        if (rtcEngine == null) {
            return;
        }
        String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String logfileName = dateStr + "_" + AccountManager.getInstance().getAccount().getPuid()
                + "_rtc" + ".log";
        File file = new File(AppPaths.rootDir + File.separator
                + "log/agora", logfileName);
        File logDir = file.getParentFile();
        try {
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            rtcEngine.setLogFile(file.getPath());
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Asks the user whether to accept the request to open the microphone.
     */
    private void showTeacherAudioRequest(String peerId) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            ContactPersonInfo person = ContactDao.getInstance(context).findByPuid(peerId);
            String name = person != null ? person.getShowName() : peerId;
            // The requester's contact name is used, or the raw peer id when the contact is
            // unknown. Accepting reopens the microphone through muteLocalAudio(false), which can
            // still be refused by the broadcaster limit. Refusing sends nothing back.
            name = name.concat(context.getString(R.string.course_online_teacher_open_voice_tip));
            dialog.setMessage(name);
            dialog.setPositiveButton(R.string.validate_listview_Accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    muteLocalAudio(false);
                }
            });
            dialog.setNegativeButton(R.string.validate_listview_Refuse, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * The video counterpart of showTeacherAudioRequest. Accepting calls muteLocalVideo(false),
     * which applies the same broadcaster limit.
     */
    private void showVideoRequestDialog(String peerId) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            CustomerDialog dialog = new CustomerDialog(activity);
            ContactPersonInfo person = ContactDao.getInstance(context).findByPuid(peerId);
            String name = person != null ? person.getShowName() : peerId;
            name = name.concat(context.getString(R.string.course_online_teacher_open_video_tip));
            dialog.setMessage(name);
            dialog.setPositiveButton(R.string.validate_listview_Accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    muteLocalVideo(false);
                }
            });
            dialog.setNegativeButton(R.string.validate_listview_Refuse, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Every view in this class is created through the engine's CreateTextureView.
     */
    public static TextureView createTextureView(Context context) {
        return RtcEngine.CreateTextureView(context);
    }

    //会议计时
    public class MeetingTimer extends Handler {
        /**
         * The single message code for the one-second ticks.
         */
        public final int tickWhat = 0;
        public DateFormat hh_mm_ss = null;
        public DateFormat mm_ss = null;
        /**
         * Counts whole seconds since startTimer and is never set back; a new MeetingTimer replaces
         * this one for each engine start.
         */
        public int elapsedSeconds = 0;

        /**
         * Both formats use UTC so that an elapsed millisecond count formats as a plain duration
         * with no local time-zone offset.
         */
        public MeetingTimer() {
            this.hh_mm_ss = new SimpleDateFormat("HH:mm:ss");
            this.hh_mm_ss.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.mm_ss = new SimpleDateFormat("mm:ss");
            this.mm_ss.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public void startTimer() {
            sendEmptyMessageDelayed(tickWhat, 1000);
        }

        public void stopTimer() {
            removeMessages(tickWhat);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == tickWhat) {
                // For example, 75 ticks give 75000 ms and "01:15", and 3725 ticks give "01:02:05".
                // Every listener receives the text, then the next tick is queued one second later
                // until stopTimer removes it.
                elapsedSeconds++;
                String elapsedTime = formatElapsed(elapsedSeconds * 1000);
                for (OnlineCourseListener listener : listeners) {
                    listener.onMeetingTimeChanged(elapsedTime);
                }
                sendEmptyMessageDelayed(tickWhat, 1000);
            } else {
                super.handleMessage(msg);
            }
        }

        /**
         * Chooses the format from the whole hours in the elapsed time.
         */
        private String formatElapsed(long elapsedTime) {
            long elapsedHours = elapsedTime / 1000 / 60 / 60;
            // Whole hours above zero choose HH:mm:ss; otherwise mm:ss is used. Because HH is an
            // hour of the day, a duration of 24 hours or more starts again from 00.
            if (elapsedHours > 0) {
                return hh_mm_ss.format(elapsedTime);
            } else {
                return mm_ss.format(elapsedTime);
            }
        }

    }

}
