/*
 * Runs a chat screen for a course or class group on top of ChattingActivity, adding course
 * navigation, class lookups and a teacher-driven feedback and screen-cast session. onCreate reads
 * the course info from the intent and builds the course pseudo-contact. It then starts the clazz
 * load, the IM group join and, for course groups, the related-course and check-in queries; their
 * results feed updateCourseFromClazz and updateActionList, which refresh the title and action
 * panel. Group data arriving in onGroupLoaded sets the static course-group and online-lesson flags
 * and, through applyActiveInfo and refreshActiveState, decides whether casting starts. Silence
 * changes go through applySilentToGroup, which rewrites the group description JSON and then
 * broadcasts a command message and a SilentStatusEvent.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.loader.support.DataLoader;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.base.json.JsonCodecProvider;
import base.core.task.ResultCallback;
import app.common.util.ActivityUtils;
import base.core.util.DisplayUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import base.study.common.app.ActivityStack;
import base.study.common.net.ApiClient;
import base.study.common.net.LoadResult;
import base.study.common.net.convert.ResponseConverter;
import base.study.common.screen.FullScreenHelper;
import base.study.common.util.CollectionUtils;
import base.study.common.util.PuidEncoder;
import base.study.course.CourseApi;
import base.study.course.api.CourseApiConfig;
import base.study.course.api.url.WebUrls;
import base.study.course.web.WebAppLauncher;
import base.study.mobile.CourseUrlBuilder;
import base.study.mobile.clazz.data.ClazzRepository;
import base.study.mobile.constant.ChatConstants;
import base.study.mobile.conversation.course.CourseIntentFactory;
import base.study.mobile.conversation.delete.ConversationDeleter;
import base.study.mobile.courseentry.CourseEntryHelper;
import base.study.mobile.coursenav.CourseNavigator;
import base.study.mobile.coursenav.model.CourseViewModel;
import base.study.mobile.im.ActionItem;
import base.study.mobile.im.event.AffairStatusEvent;
import base.study.mobile.im.event.ChatIdEvent;
import base.study.mobile.im.event.CourseAssociateEvent;
import base.study.mobile.im.event.SilentStatusEvent;
import base.study.mobile.im.event.StuFeedbackEvent;
import base.study.mobile.im.group.AttachmentLoader;
import base.study.mobile.im.group.ChatGroupManager;
import base.study.mobile.im.group.GroupFlags;
import base.study.mobile.im.group.GroupHelper;
import base.study.mobile.im.menu.ChatMenuPopup;
import base.study.mobile.im.message.ActiveDismissStore;
import base.study.mobile.im.message.ChatMessageTipFactory;
import base.study.mobile.im.model.ActiveInfo;
import base.study.mobile.im.ui.ClassMemberActivity;
import base.study.mobile.im.ui.CourseDetailActivity;
import base.study.mobile.nav.ActivityNav;
import base.study.mobile.prefs.SpUtils;
import base.study.mobile.webapp.api.ChatApi;
import base.study.mobile.webapp.api.TaskUrls;
import base.study.mobile.webapp.launch.WebPageLauncher;
import base.study.platform.cast.settings.ScreenCastSettings;
import base.study.platform.login.AccountCallback;
import core.widget.PopupWindowManager;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course state is split: currentCourseInfo and the two group flags are static, so they are shared
 * by every instance and outlive this one, while the rest is per instance and is filled by the
 * asynchronous loads started from onCreate.
 */
public class CourseChatActivity extends ChattingActivity {
    /**
     * Uid of the pseudo-contact that stands for the course itself; getContactInfo maps it to
     * courseContact, and loadInitialMessages uses it as the sender of imported attachment
     * messages.
     */
    public static final String USER_ID_KEY = "course_user_id";
    /**
     * Followed by the group id, this forms a preference key whose int value 1 makes
     * refreshActiveState unsilence the group during a feedback session and handleExitResult
     * silence it again after the session ends.
     */
    public static final String SILENT_STATUS_PREF_PREFIX = "sp_course_slient_status_";    // 课程群禁言状态保存的key的前缀
    //和课程群相关的属性数据
    public static ChatCourseInfo currentCourseInfo;
    /**
     * Set from the loaded group in onGroupLoaded; being static, onCreate may read a value left by
     * an earlier instance before this instance's group has arrived.
     */
    public static boolean isCourseGroup;
    public static boolean isOnlineLesson;
    /**
     * Sentinel returned by the join task when no exception occurred; onPostExecute reloads the
     * group only on this value.
     */
    public static final int NO_ERROR = -100;
    /**
     * Shown as the sender of messages from USER_ID_KEY, carrying the course image and name;
     * cleared in onDestroy.
     */
    public ContactPersonInfo courseContact;
    public CourseViewModel courseViewModel;
    public ChatGroupManager chatGroupManager;
    public AttachmentLoader attachmentLoader;
    public String courseActiveId;    //当前的活动Id
    public boolean stuFeedbackEnabled;   //当前是否允许学生投稿
    public Clazz currentClazz;   //当前的班级信息（可能为空）
    public boolean hasCheckInTask;   //当前课程根据签到任务，决定签到菜单的显示

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Tapping the title area opens the course page on the teacher path only when course info
        // exists and is flagged teacher; every other case takes the student path.
        if (v == subtitleLayout || v == titleText) {
            if (currentCourseInfo != null && currentCourseInfo.isTeacher()) {
                CourseNavigator.openAsTeacher(this, JsonCodecProvider.getInstance().toJson(currentCourseInfo));
            } else {
                CourseNavigator.openAsStudent(this, JsonCodecProvider.getInstance().toJson(currentCourseInfo));
            }
        } else if (v == muteButton) {
            // muteButton is wired to this listener in refreshActiveState; its tap asks for
            // confirmation and then ends the feedback session through submitFeedback.
            showMuteDialog();
        } else {
            super.onClick(v);
        }
    }

    @Subscribe
    public void onCourseAssociate(CourseAssociateEvent event) {
        // Waits 100 ms before reloading the related-course list, after which observeCourseData
        // rebuilds courseList from the server answer.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                observeCourseData();
            }
        }, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Course-related fields are set before super.onCreate, so any override that super.onCreate
        // reaches, such as getContactInfo or getChatTitle, already sees this intent's course data.
        courseViewModel = CourseViewModel.get(this.getApplication());
        chatGroupManager = ChatGroupManager.get(this);
        attachmentLoader = new AttachmentLoader(this);
        // May be null when the intent lacks the extra; the contact then gets an empty picture and
        // name, and many later steps check for null before using it.
        currentCourseInfo = getIntent().getParcelableExtra("chatCourseInfo");
        courseContact = new ContactPersonInfo();
        courseContact.setUid(USER_ID_KEY);
        courseContact.setPic(currentCourseInfo == null ? "" : currentCourseInfo.getImageUrl());
        courseContact.setName(currentCourseInfo == null ? "" : currentCourseInfo.getCoursename());
        super.onCreate(savedInstanceState);

        titleBar.setVisibility(View.VISIBLE);
        TextView tvSilent = findViewById(R.id.tvSilent);
        tvSilent.setText("");
        subtitleLayout.setVisibility(View.GONE);

        // In group or online-lesson chats GroupHelper decides between the course name and the
        // group name; other chats show the course name.
        if (currentCourseInfo != null) {
            if (isCourseGroup || isOnlineLesson) {
                titleText.setText(GroupHelper.useCourseTitle(chatInfo) ? currentCourseInfo.getCoursename() : chatInfo.getGroupName());
            } else {
                titleText.setText(currentCourseInfo.getCoursename());
            }
        }
        // Only course groups fetch the related courses and the check-in count; both calls
        // dereference currentCourseInfo.
        if (isCourseGroup) {
            observeCourseData();
            loadCourseStatus();
        }
        // Online lessons turn the bottom button into a silence toggle: when the group is silent a
        // confirm dialog unsilences it, otherwise it is silenced at once, and setMuteText later
        // follows the resulting SilentStatusEvent.
        if (isOnlineLesson) {
            bottomButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
            bottomButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GroupHelper.isSilent(chatInfo.getGroup())) {
                        showMessageDialog();
                    } else {
                        applySilentToGroup(chatInfo.getGroup(), true);
                    }
                }
            });
        } else {
            // Other chats use the bottom button to open group details for course groups and course
            // details otherwise, both started for a result under the same request code.
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCourseGroup) {
                        Intent intent = new Intent(CourseChatActivity.this, ConversationGroupDetailActivity.class);
                        intent.putExtra("imGroupName", chatInfo.getGroupId());
                        intent.putExtra("courseInfo", currentCourseInfo);
                        startActivityForResult(intent, 65316);
                    } else {
                        Intent intent = new Intent(CourseChatActivity.this, CourseDetailActivity.class);
                        intent.putExtra("courseInfo", currentCourseInfo);
                        ActivityNav.startForResult(CourseChatActivity.this, intent, 65316);
                    }
                }
            });
        }

        // These run after the views are set up: saving the conversation ext field, loading the
        // class, then joining the IM group.
        updateConversationExt();
        loadClazzInfo();
        joinHyphenateGroup();
    }

    private void joinHyphenateGroup() {
        // Only course-group chats join here; loadGroup also calls back into this method when the
        // server reports the user as not joined.
        if (this.chatType != ChatConstants.TYPE_COURSE_GROUP) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Runs off the main thread; the join is attempted only if GroupHelper does not
                // already hold the group, and an SDK error is returned as its code instead of
                // being thrown.
                GroupHelper helper = GroupHelper.getInstance(getApplicationContext());
                boolean exsited = helper.containsGroup(groupId);
                if (!exsited) {
                    try {
                        EMClient.getInstance().groupManager().joinGroup(groupId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        return e.getErrorCode();
                    }
                }
                // Already holding the group counts as success, so onPostExecute goes straight to
                // loadGroup.
                return NO_ERROR;
            }

            @Override
            protected void onPostExecute(Integer errorCode) {
                // Results arriving after the activity is destroyed are dropped.
                if (ActivityUtils.isDestroyed(CourseChatActivity.this)) {
                    return;
                }
                // A full group closes the screen with a toast; any other error code leaves the
                // chat open without loading the group.
                if (errorCode == EMError.GROUP_MEMBERS_FULL) {
                    ToastUtils.showText(CourseChatActivity.this, "群聊人数已满，无法加入该群聊");
                    finish();
                } else if (errorCode == NO_ERROR) {
                    loadGroup(groupId);
                }
            }
        }.executeOnExecutor(executor);
    }

    private void observeCourseData() {
        // Requires currentCourseInfo to be non-null. Each emission with result 1 replaces
        // courseList with the linked courses that chatGroupManager knows locally, excluding the
        // current course; for example server ids A, B and C, with A current and only B known
        // locally, give [B].
        courseViewModel.loadCourses(currentCourseInfo.getChatid()).observe(this, new Observer<LoadResult<Result<List<CourseData>>>>() {
            @Override
            public void onChanged(@Nullable LoadResult<Result<List<CourseData>>> result) {
                if (result.isSuccess()) {
                    if (result.data != null && result.data.getResult() == 1) {
                        // The list is cleared only on result 1, so failed loads keep the previous
                        // contents.
                        courseList.clear();
                        List<CourseData> data = result.data.getData();
                        if (!CollectionUtils.isEmpty(data)) {
                            for (CourseData courseData : data) {
                                // Course ids unknown to chatGroupManager are skipped, so
                                // courseList can be shorter than the server list.
                                BaseGearBean bean = chatGroupManager.findCourse(courseData.getCourseid());
                                if (bean != null && !StringUtils.isEqual(bean.id, currentCourseInfo.getCourseid())) {
                                    courseList.add((Course) bean);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void loadClazzInfo() {
        // Needs a class id; without one currentClazz stays null and the topic-discussion action
        // does nothing.
        if (currentCourseInfo != null && !StringUtils.isEmpty(currentCourseInfo.getClassid())) {
            ClazzRepository.get(this).load(currentCourseInfo.getClassid()).observe(this, new Observer<Clazz>() {
                @Override
                public void onChanged(@Nullable Clazz clazz) {
                    if (clazz == null) {
                        // 没有从数据库中加载到，从网络获取
                        String url = CourseUrlBuilder.getClazzUrl(CourseChatActivity.this, currentCourseInfo.classid);
                        // The network answer is parsed by parseClazzJson inside the converter and
                        // handed to applyClazz, which also writes it back to the repository.
                        ApiClient.builder()
                                .converter(new ResponseConverter<Clazz>() {
                                    @Override
                                    public Clazz convert(ResponseBody body) throws IOException {
                                        return parseClazzJson(body.string());
                                    }
                                })
                                .baseUrl(CourseApiConfig.COURSE_HOST)
                                .create(CourseApi.class)
                                .get(url)
                                .observe(CourseChatActivity.this, new Observer<LoadResult<Clazz>>() {
                                    @Override
                                    public void onChanged(@Nullable LoadResult<Clazz> result) {
                                        if (result.isSuccess()) {
                                            if (result.data != null) {
                                                applyClazz(result.data);
                                            }
                                        }
                                    }
                                });
                    } else {
                        // 如果当前课程信息非老师，但是clazz信息判定为老师，则更新当前课程为老师角色
                        if (currentCourseInfo != null && !currentCourseInfo.isTeacher()) {
                            if (clazz.course != null) {
                                int role = clazz.course.role;
                                // On the cached path a role of 1, 2 or 3 can only promote a
                                // student to teacher and show the cast controls; a cached
                                // non-teacher role never clears an existing teacher flag.
                                if (role == 1 || role == 2 || role == 3) {
                                    currentCourseInfo.setIsTeacher(true);
                                    setScreenCastState(2);
                                }
                            }
                        }
                        // 加载到了，更新currentClazz信息
                        updateCourseFromClazz(clazz);
                    }
                }
            });
        }
    }

    /**
     * Asks the role endpoint only when the user is not yet a teacher; a role of 1 or 3 promotes
     * them and starts casting, while an existing teacher starts casting directly. Unlike the clazz
     * paths, a role of 2 from this endpoint does not promote.
     */
    private void checkTeacherRole() {
        if (currentCourseInfo == null) {
            return;
        }
        if (!currentCourseInfo.isTeacher()) {
            String url = CourseUrlBuilder.getRoleUrl(this, currentCourseInfo.classid);
            ApiClient.builder()
                    .converter(new ResponseConverter<Result>() {
                        @Override
                        public Result convert(ResponseBody body) throws IOException {
                            return parseRoleResult(body.string());
                        }
                    })
                    .baseUrl(CourseApiConfig.COURSE_HOST)
                    .create(ChatApi.class)
                    .getRole(url)
                    .observe(this, new Observer<LoadResult<Result>>() {
                        @Override
                        public void onChanged(@Nullable LoadResult<Result> result) {
                            // Loading emissions are ignored; failed loads are passed to
                            // notifyError.
                            if (!result.isLoading()) {
                                if (result.isSuccess()) {
                                    if (result != null && result.data != null) {
                                        // parseRoleResult stores the role as an Integer, 0 when
                                        // absent.
                                        int role = (Integer) result.data.getData();
                                        if (role == 1 || role == 3) {
                                            currentCourseInfo.setIsTeacher(true);
                                            setScreenCastState(2);
                                            startScreenCast();
                                        }
                                    }
                                } else {
                                    result.notifyError();
                                }
                            }
                        }
                    });
        } else {
            startScreenCast();
        }
    }

    /**
     * Turns the role response into a Result: empty input gives status 0 and no data; otherwise
     * status is 1 and data holds the first entry's isteacher value, or 0 when the array is empty,
     * missing or malformed, since any exception is caught. For example {"data":[{"isteacher":3}]}
     * yields status 1 and data 3.
     */
    private Result parseRoleResult(String raw) {
        Result result = new Result<>();
        int role = 0;
        result.setStatus(0);
        if (StringUtils.isEmpty(raw)) {
            return result;
        }
        result.setRawData(raw);
        try {
            JSONArray dataArray = new JSONObject(raw).optJSONArray("data");
            if (dataArray.length() > 0) {
                role = dataArray.optJSONObject(0).optInt("isteacher");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.setData(role);
        result.setStatus(1);
        return result;
    }

    /**
     * Network path: unlike the cached path, the teacher flag is set to match the role either way,
     * so a role outside 1 to 3 clears it.
     */
    private void applyClazz(Clazz clazz) {
        if (clazz != null) {
            if (currentCourseInfo != null) {
                if (clazz.course != null) {
                    int role = clazz.course.role;
                    boolean isTeacher = role == 1 || role == 2 || role == 3;
                    if (isTeacher) {
                        setScreenCastState(2);
                    }
                    currentCourseInfo.setIsTeacher(isTeacher);
                }
            }
            updateCourseFromClazz(clazz);
            // 加载到了，缓存到数据库中
            if (clazz.course != null && !StringUtils.isEmpty(clazz.course.id)) {
                // Only classes carrying a course id are stored in the repository.
                ClazzRepository.get(this).save(clazz);
            }
        }
    }

    /**
     * Reads the first element of the data array into a Clazz, returning null for blank input, a
     * missing or empty array, or malformed JSON. The course comes from course.data, a JSON string
     * decoded as a list of which only the first entry is kept, and it receives the class-level
     * isteacher value as its role.
     */
    public static Clazz parseClazzJson(String raw) {
        if (StringUtils.isBlank(raw)) {
            return null;
        }
        Clazz clazz = null;
        try {
            JSONObject rootObject = new JSONObject(raw);
            JSONArray clazzArray = rootObject.optJSONArray("data");
            if (clazzArray != null && clazzArray.length() > 0) {
                JSONObject dataObject = (JSONObject) clazzArray.get(0);
                clazz = new Clazz();
                clazz.id = dataObject.optString("");
                clazz.chatid = dataObject.optString("chatid");
                clazz.bbsid = dataObject.optString("bbsid");
                clazz.name = dataObject.optString("name");
                clazz.isfiled = dataObject.optInt("isfiled");
                int isTeacher = dataObject.optInt("isteacher");
                JSONObject courseObject = dataObject.optJSONObject("course");
                if (courseObject != null) {
                    List<Course> courses = JsonCodecProvider.getInstance().fromJson(courseObject.optString("data"),
                            new TypeToken<List<Course>>() {
                            }.getType());
                    if (courses != null && courses.size() > 0) { // 获取到了有效数据
                        clazz.course = courses.get(0);
                        if (clazz.course != null) {
                            // The role therefore comes from the class entry rather than from the
                            // decoded course, and is what applyClazz and loadClazzInfo compare
                            // against 1, 2 and 3.
                            clazz.course.role = isTeacher;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    @Override
    public void loadUnfinishedActive() {
        // The banner is hidden first, so non-group chats and dismissed groups end up with no
        // banner.
        activeBanner.container.setVisibility(View.GONE);
        // Captured in a final local so the click handlers keep this id even if the field changes
        // later.
        final String groupId = this.groupId;
        if (!this.isGroupConversation) {
            return;
        }
        // Groups whose banner was closed are kept in the shared ActiveDismissStore set and are not
        // queried again while the set holds them.
        if (ActiveDismissStore.dismissedGroupIds.contains(groupId)) {
            return;
        }

        activeLoader.loadUnfinished(this, groupId, new ResultCallback() {

            @Override
            public void onPostExecute(Object result) {
                final NoFinishActiveInfo unfinishedInfo = (NoFinishActiveInfo) result;
                // A null answer or a count of 0 leaves the banner hidden.
                if (unfinishedInfo != null && unfinishedInfo.getCount() > 0) {
                    activeBanner.container.setVisibility(View.VISIBLE);
                    activeBanner.tipText.setText(String.format("您近期有%d个未查看活动，点击查看", unfinishedInfo.getCount()));

                    activeBanner.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A single pending activity opens directly: a live with a viewer name
                            // opens the live view, otherwise its href if present; two or more open
                            // the active-list page for the group.
                            if (unfinishedInfo.getCount() == 1) {
                                LiveParams liveParams = unfinishedInfo.getDescription();
                                if (liveParams != null && !StringUtils.isEmpty(liveParams.getViewerName())) {
                                    openLive(JsonCodecProvider.getInstance().toJson(liveParams));
                                    ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                                    contactPersonInfo.setName(liveParams.getUserName());
                                    contactPersonInfo.setPic(liveParams.getIconUrl());
                                } else {
                                    if (!StringUtils.isEmpty(unfinishedInfo.getHref())) {
                                        openUrlForResult(unfinishedInfo.getHref(), null, 65348);
                                    }
                                }
                            } else {
                                String url = CourseUrlBuilder.getActiveListUrl(groupId, 2);
                                openUrlForResult(url, null, 65348);
                            }
                            // The banner hides after any tap, even when nothing was opened.
                            activeBanner.container.setVisibility(View.GONE);
                        }
                    });
                    activeBanner.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activeBanner.container.setVisibility(View.GONE);
                            // Closing remembers the group, so later calls skip the query.
                            ActiveDismissStore.dismissedGroupIds.add(groupId);
                        }
                    });
                    // Auto-hides 10 × 1000 = 10000 ms after the banner was shown.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activeBanner.container.setVisibility(View.GONE);
                        }
                    }, 10 * 1000);
                }
            }
        });
    }

    @Override
    public boolean isGroupManager() {
        // Group management follows only the teacher flag; no course info means not a manager.
        return currentCourseInfo == null ? false : currentCourseInfo.isTeacher();
    }

    private void loadCourseStatus() {
        // Fetches the class's check-in count; only successful answers reach handleCheckInResult,
        // so failures leave hasCheckInTask as it was.
        ApiClient.builder("https://app.school.example/").create(ChatApi.class).countCheckIn(currentCourseInfo.getClassid()).observe(this, new Observer<LoadResult<String>>() {
            @Override
            public void onChanged(@Nullable LoadResult<String> stringLoadResult) {
                if (stringLoadResult.isSuccess()) {
                    handleCheckInResult(stringLoadResult.data);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        courseContact = null;
        // Runs after super.onDestroy; stopScreenCast reports the end only when casting is still
        // allowed.
        stopScreenCast();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public ContactPersonInfo getContactInfo(String uid) {
        // The course pseudo-contact answers for its own uid; all other uids go to the parent
        // lookup.
        if (USER_ID_KEY.equals(uid)) {
            return courseContact;
        }
        return super.getContactInfo(uid);
    }

    @Override
    public String getChatTitle() {
        // Appending an empty string turns a null course name into the text null rather than a null
        // reference.
        return currentCourseInfo != null ? (currentCourseInfo.getCoursename() + "") : super.getChatTitle();
    }

    @Override
    public void onActionItemClick(int resId) {
        // The four ids match the ActionItems built by updateActionList; unknown ids are ignored.
        if (resId == R.string.btn_text_course) {
            openCourseDetail();
        } else if (resId == R.string.course_homework) {
            openStudentWork();
        } else if (resId == R.string.btn_text_check_in) {
            openPunchClass();
        } else if (resId == R.string.mission_add) {
            openActiveView();
        }
    }

    @Override
    public void onAttachItemClick(int resId) {
        // Each attachment entry opens a web page for the current course and class; ids not listed
        // here fall back to the parent.
        if (resId == R.string.attach_sign_in) {
            openSignIn();
        } else if (resId == R.string.attach_vote) {
            openVote();
        } else if (resId == R.string.attach_discuss_mission) {
            openTopicDiscussion();
        } else if (resId == R.string.course_task_work) {
            openCourseTask();
        } else if (resId == R.string.attach_sel_person) {
            openSelectPerson();
        } else if (resId == R.string.attach_preemptive_answer) {
            openPreemptiveAnswer();
        } else if (resId == R.string.attach_vote_question) {
            openVoteQuestion();
        } else if (resId == R.string.attach_grade) {
            openGradeViewer();
        } else if (resId == R.string.attach_missions) {
            openMissions();
        } else if (resId == R.string.course_exam) {
            openExamList();
        } else if (resId == R.string.attach_test_mission) {
            openTestMission();
        } else {
            super.onAttachItemClick(resId);
        }
    }

    @Override
    public void openUserInfo(String uid) {
        Intent intent = new Intent(CourseChatActivity.this, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        // Single chats are tagged as such, while group chats with loaded chat info carry the group
        // and owner details from buildExtraInfoJson.
        if (!isGroupConversation) {
            intent.putExtra(ChatConstants.EXTRA_CHAT_TYPE, ChatConstants.TYPE_SINGLE_CHAT);
        }
        if (isGroupConversation && chatInfo != null) {
            intent.putExtra("extroInfo", buildExtraInfoJson());
        }
        intent.putExtra(ChatConstants.EXTRA_FROM, ChatConstants.FROM_COURSE_CHAT);
        intent.putExtra("clazzData", currentCourseInfo);
        startActivity(intent);
    }

    @Override
    public void loadInitialMessages() {
        // Attachments are seeded only into an empty conversation, so reopening a chat that already
        // has messages does not import them twice.
        if (conversation.getAllMessages().size() == 0) {
            attachmentLoader.load(groupId, new ResultCallback() {
                @Override
                public void onPostExecute(Object result) {
                    List<Attachment> attachments = (List<Attachment>) result;
                    if (attachments == null) {
                        return;
                    }
                    for (Attachment attachment : attachments) {
                        // Each attachment becomes a received text message from the course
                        // pseudo-contact, stored locally through GroupHelper.
                        GroupHelper.importMessage(createAttachmentMessage(USER_ID_KEY, attachment));
                    }
                    messageAdapter.refresh();
                }
            });
        }
    }

    @Override
    public void updateBottomButton() {
        // Online lessons show the button only to teachers; other chats always show it.
        bottomButton.setVisibility(isOnlineLesson ? ((currentCourseInfo == null || !currentCourseInfo.isTeacher()) ? View.GONE : View.VISIBLE) : View.VISIBLE);
    }

    @Override
    public void refreshBottomBar() {
        updateBottomButton();
    }

    @Override
    public void loadGroup(final String targetGroupId) {
        // Fetches and stores the group in the background, keeping the SDK error code for
        // onPostExecute.
        AsyncTask<String, Void, EMGroup> task = new AsyncTask<String, Void, EMGroup>() {
            int errorCode = 0;

            @Override
            protected EMGroup doInBackground(String... params) {
                try {
                    EMGroup group = GroupHelper.fetchGroup(targetGroupId);
                    GroupHelper.saveGroup(group);
                    return group;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    errorCode = e.getErrorCode();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(EMGroup group) {
                if (ActivityUtils.isDestroyed(CourseChatActivity.this)) {
                    return;
                }
                // onGroupLoaded runs even with a null group; this class's override returns early
                // in that case.
                onGroupLoaded(group);
                if (group != null) {
                    updateBottomButton();
                } else {
                    // Not joined retries through joinHyphenateGroup, which calls loadGroup again
                    // after a successful join; a missing or invalid group deletes the local
                    // conversation with its messages and closes the screen. Other error codes
                    // change nothing.
                    if (errorCode == EMError.GROUP_NOT_EXIST || errorCode == EMError.GROUP_NOT_JOINED || errorCode == EMError.GROUP_INVALID_ID) {
                        if (errorCode == EMError.GROUP_NOT_JOINED) {
                            joinHyphenateGroup();
                        } else {
                            ToastUtils.showText(CourseChatActivity.this, "");
                            EMClient.getInstance().chatManager().deleteConversation(targetGroupId, true);
                            ConversationDeleter deleter = new ConversationDeleter();
                            deleter.delete(CourseChatActivity.this, groupId);
                            finish();
                        }
                    }
                }
            }
        };
        // With a shut-down executor the task is not run at all.
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Cast start time in milliseconds; 0 means not started, and startScreenCast uses it to send
     * the start state only once per instance.
     */
    public long castStartedAt = 0;
    /**
     * Filled from the group's active info while still 0, then kept; sent with every cast action
     * and state.
     */
    public long castClassTime;

    @Override
    public void onGroupLoaded(EMGroup group) {
        super.onGroupLoaded(group);
        if (group == null) {
            return;
        }
        // A non-empty group description triggers applyActiveInfo, which reads the active id,
        // feedback flag and class time from chatInfo.
        if (!StringUtils.isEmpty(group.getDescription())) {
            applyActiveInfo();
        }
        // These static flags are overwritten for each loaded group; online lessons also sync the
        // bottom-button label with the group's silent state.
        isCourseGroup = GroupFlags.isCourseGroup(group);
        isOnlineLesson = GroupFlags.isOnlineLesson(group);
        if (isOnlineLesson) {
            setMuteText(GroupHelper.isSilent(group));
        }
    }

    /**
     * Builds the course menu popup; only onCoursePageClick checks currentCourseInfo for null, the
     * other callbacks expect it to be set.
     */
    private void showActionMenu(View v) {
        ChatMenuPopup chatMenuPopup = new ChatMenuPopup();
        final WebAppLauncher webAppLauncher = WebAppLauncher.getInstance();
        chatMenuPopup.setMenuCallback(new ChatMenuPopup.MenuCallback() {
            @Override
            public void onCourseClick() {
                if (currentCourseInfo.isTeacher()) {
                    CourseNavigator.openAsTeacher(CourseChatActivity.this, JsonCodecProvider.getInstance().toJson(currentCourseInfo));
                } else {
                    CourseNavigator.openAsStudent(CourseChatActivity.this, JsonCodecProvider.getInstance().toJson(currentCourseInfo));
                }
            }

            @Override
            public void onMaterialClick() {
                String folderName = getString(R.string.topiclist_item_material);
                String folderUrl = WebUrls.getMaterialUrl(currentCourseInfo.getCourseid(), currentCourseInfo.getClassid());
                webAppLauncher.open(CourseChatActivity.this, folderName, 2, folderUrl);
            }

            @Override
            public void onOverviewClick() {
                String url = String.format(WebUrls.getCourseOverviewUrl(), currentCourseInfo.getCourseid());
                webAppLauncher.open(CourseChatActivity.this, "", 2, url);
            }

            @Override
            public void onDetailClick() {
                Intent intent = new Intent(CourseChatActivity.this, CourseDetailActivity.class);
                intent.putExtra("courseInfo", currentCourseInfo);
                startFragmentForResult(intent, 65316);
            }

            @Override
            public void onNoticeClick() {
                Intent intent = new Intent(CourseChatActivity.this, NoticeListActivity.class);
                intent.putExtra("courseId", currentCourseInfo.getCourseid());
                startActivity(intent);
            }

            @Override
            public void onCoursePageClick() {
                if (currentCourseInfo == null) {
                    return;
                }
                // A minimal Course and a single-entry Clazz list are rebuilt from the chat's
                // course info to feed CourseIntentFactory.
                Course course = new Course();
                course.id = currentCourseInfo.getCourseid();
                course.teacherfactor = currentCourseInfo.getTeacherfactor();
                course.name = currentCourseInfo.getCoursename();
                course.imageurl = currentCourseInfo.getImageUrl();
                course.classscore = currentCourseInfo.getClassscore();
                Clazz clazz = new Clazz();
                clazz.id = currentCourseInfo.getClassid();
                clazz.bbsid = currentCourseInfo.getBbsid();
                clazz.chatid = currentCourseInfo.getChatid();
                List<Clazz> clazzList = new ArrayList<>();
                clazzList.add(clazz);
                Intent intent = CourseIntentFactory.createCourseIntent(CourseChatActivity.this,
                        null,
                        currentCourseInfo.getBbsid(),
                        null,
                        course,
                        0,
                        0,
                        clazzList);
                startActivity(intent);
            }

            @Override
            public void onWorkClick() {
                String url;
                // Teachers get the work page built from the course id alone; students get one
                // built from course and class ids.
                if (currentCourseInfo.isTeacher()) {
                    url = String.format(WebUrls.getTeacherWorkUrl(), currentCourseInfo.getCourseid());
                    webAppLauncher.open(CourseChatActivity.this, "", 2, url);
                } else {
                    url = String.format(WebUrls.getStudentWorkUrl(), currentCourseInfo.getCourseid(), currentCourseInfo.getClassid());
                    webAppLauncher.open(CourseChatActivity.this, "", 2, url);
                }
            }

            @Override
            public void onExamClick() {
                String url;
                if (currentCourseInfo.isTeacher()) {
                    url = String.format(WebUrls.getTeacherExamUrl(), currentCourseInfo.getCourseid());
                    webAppLauncher.open(CourseChatActivity.this, "", 2, url);
                } else {
                    String title = getString(R.string.course_exam);
                    url = String.format(WebUrls.getStudentExamUrl(), currentCourseInfo.getCourseid(), currentCourseInfo.getClassid());
                    webAppLauncher.open(CourseChatActivity.this, title, 2, url);
                }
            }

            @Override
            public void onMemberClick() {
                Intent intent = new Intent(CourseChatActivity.this, ClassMemberActivity.class);
                intent.putExtra(ChatConstants.EXTRA_CHAT_TYPE, ChatConstants.TYPE_COURSE_GROUP);
                intent.putExtra("", groupId);
                intent.putExtra("courseInfo", currentCourseInfo);
                startFragment(intent);
            }

            @Override
            public void onMoreClick() {
            }
        });
        PopupWindow popupWindow = chatMenuPopup.createPopup(this, 2);
        // Anchored top-right, offset 8 dp sideways and 64 dp down, then registered with
        // PopupWindowManager.
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, DisplayUtils.dp2px(this, 8), DisplayUtils.dp2px(this, 64));
        PopupWindowManager.getInstance().register(popupWindow);
    }

    private void openCourseDetail() {
        // Runs only after the login check succeeds. In course groups a teacher's target depends on
        // how many related courses observeCourseData found: none opens the course entry, one opens
        // that course's teacher page, more open the association list; students open the course
        // entry. Outside course groups the teacher flag picks the course page.
        AccountManager.getInstance().checkLogin(this, new AccountCallback() {
            @Override
            public void onLoggedIn() {
                if (isCourseGroup && currentCourseInfo != null) {
                    if (currentCourseInfo.isTeacher()) {
                        if (courseList == null || courseList.isEmpty()) {
                            CourseEntryHelper.open(CourseChatActivity.this, 2, currentCourseInfo);
                        } else {
                            if (courseList.size() == 1) {
                                Intent intent = new Intent(CourseChatActivity.this, TeacherCourseActivity.class);
                                intent.putExtra("course", courseList.get(0));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(CourseChatActivity.this, CourseAssociateActivity.class);
                                intent.putExtra("fromType", 1);
                                intent.putExtra("courseInfo", currentCourseInfo);
                                startActivity(intent);
                            }
                        }
                    } else {
                        CourseEntryHelper.open(CourseChatActivity.this, 2, currentCourseInfo);
                    }
                } else if (currentCourseInfo != null && currentCourseInfo.isTeacher()) {
                    CourseNavigator.openAsTeacher(CourseChatActivity.this, JsonCodecProvider.getInstance().toJson(currentCourseInfo));
                } else {
                    CourseNavigator.openAsStudent(CourseChatActivity.this, JsonCodecProvider.getInstance().toJson(currentCourseInfo));
                }
            }
        });
    }

    private void openTopicDiscussion() {
        // Needs the class loaded by loadClazzInfo; before that, the tap does nothing.
        if (currentClazz == null) return;
        Intent intent = new Intent(CourseChatActivity.this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", currentClazz.course);
        bundle.putParcelable("curClazz", currentClazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openStudentWork() {
        // The user's puid is passed both plain and encoded with PuidEncoder.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        WebPageLauncher.open(this, "",
                String.format("https://course-api.school.example/work/stu-work?userId=%s&enc=%s", puid, PuidEncoder.encode(puid + "")));
    }

    private void openPunchClass() {
        WebPageLauncher.open(CourseChatActivity.this, "",
                String.format("https://app.school.example/punch-class/index?classId=%s&classChatId=%s",
                        currentCourseInfo.classid, currentCourseInfo.getChatid()));
    }

    private void openPreemptiveAnswer() {
        WebViewerParams params = new WebViewerParams();
        String action = WebUrls.getPreemptiveAnswerUrl();
        // Arguments fill the template in order: course id, class id, 1, the puid, an empty string
        // and 0.
        action = String.format(action, currentCourseInfo.courseid, currentCourseInfo.classid, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        params.setUrl(action);
        // Client tool 1 and toolbar type 2 are the viewer settings shared by the parameterised web
        // openers below.
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGradeViewer() {
        WebViewerParams params = new WebViewerParams();
        String action = WebUrls.getGradeUrl();
        action = String.format(action, currentCourseInfo.courseid, currentCourseInfo.classid, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        params.setUrl(action);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openVoteQuestion() {
        WebViewerParams params = new WebViewerParams();
        String action = WebUrls.getVoteQuestionUrl();
        // This template takes a different order: course id, class id, puid, uid, 1 and 0.
        action = String.format(action, currentCourseInfo.courseid, currentCourseInfo.classid, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
        params.setUrl(action);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSelectPerson() {
        WebViewerParams params = new WebViewerParams();
        String action = WebUrls.getSelectPersonUrl();
        action = String.format(action, currentCourseInfo.courseid, currentCourseInfo.classid, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        params.setUrl(action);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openTestMission() {
        WebViewerParams params = new WebViewerParams();
        String action = WebUrls.getTestMissionUrl();
        action = String.format(action, currentCourseInfo.courseid, currentCourseInfo.classid, AccountManager.getInstance().getAccount().getPuid());
        params.setUrl(action);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openCourseTask() {
        // The task page address comes from TaskUrls with the course id, class id and 1.
        String url = TaskUrls.getTaskUrl(currentCourseInfo.courseid, currentCourseInfo.classid, 1);
        WebPageLauncher.open(CourseChatActivity.this, "", url);
    }

    private void openMissions() {
        WebViewerParams params = new WebViewerParams();
        String action = WebUrls.getMissionsUrl(currentCourseInfo.courseid, currentCourseInfo.classid);
        params.setUrl(action);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        // Missions open in WebAppViewerActivity, while the other parameterised pages use
        // WebAppCommonViewer.
        Intent intent = new Intent(CourseChatActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openExamList() {
        String url = String.format("https://course-api.school.example/exam/phone/publish-list?courseId=%s", currentCourseInfo.courseid);
        // Opened with type 1, while the menu pages in showActionMenu use 2.
        WebAppLauncher.getInstance().open(CourseChatActivity.this, "", 1, url);
    }

    private void openVote() {
        WebViewerParams params = new WebViewerParams();
        String action = WebUrls.getVoteUrl();
        action = String.format(action, currentCourseInfo.courseid, currentCourseInfo.classid);
        params.setUrl(action);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        String action = WebUrls.getSignInUrl();
        action = String.format(action, currentCourseInfo.courseid, currentCourseInfo.classid, AccountManager.getInstance().getAccount().getPuid(), 1, 0);
        params.setUrl(action);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(CourseChatActivity.this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openActiveView() {
        String webUrl;
        // Teachers and students get different activity views for the same course and class.
        if (currentCourseInfo.isTeacher()) {
            webUrl =
                    String.format("https://learn.school.example/widget/active/teaActiveView?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s", currentCourseInfo.courseid, currentCourseInfo.classid);
        } else {
            webUrl =
                    String.format("https://learn.school.example/widget/active/stuActiveView?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s", currentCourseInfo.courseid, currentCourseInfo.classid);
        }
        WebPageLauncher.open(CourseChatActivity.this, "", webUrl);
    }

    /**
     * The label shows the unmute action while the group is silent and the mute action otherwise.
     */
    private void setMuteText(boolean isMute) {
        if (isMute)
            bottomButton.setText(getString(R.string.message_tip_unMute_person2));
        else
            bottomButton.setText(getString(R.string.message_tip_mute_person));
    }


    /**
     * Loader callback run in the background: when the raw JSON has status 1 and a data object,
     * that object is decoded into OpenClassInfo and stored as the result's data. The status is
     * copied in every parsed case, while malformed JSON leaves the result as it was.
     */
    public class OpenClassInfoListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            try {
                String rawData = result.getRawData();
                JSONObject rootObj = new JSONObject(rawData);
                int status = rootObj.optInt("status");
                if (status == 1) {
                    JSONObject dataObj = rootObj.optJSONObject("data");
                    if (dataObj != null) {
                        OpenClassInfo openclassInfo = JsonCodecProvider.getInstance()
                                .fromJson(dataObj.toString(), OpenClassInfo.class);
                        result.setData(openclassInfo);
                    }
                }
                result.setStatus(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills only an empty course id, teacher factor or name from the class's course, never
     * overwriting known values; a newly filled name also refreshes the title. The class is then
     * stored in currentClazz and the action panel rebuilt.
     */
    private void updateCourseFromClazz(Clazz clazz) {
        if (currentCourseInfo != null && clazz != null) {
            if (clazz.course != null) {
                // 更新course信息
                if (StringUtils.isEmpty(currentCourseInfo.getCourseid()) && !StringUtils.isEmpty(clazz.course.id)) {
                    currentCourseInfo.setCourseid(clazz.course.id);
                }
                if (StringUtils.isEmpty(currentCourseInfo.getTeacherfactor()) && !StringUtils.isEmpty(clazz.course.teacherfactor)) {
                    currentCourseInfo.setTeacherfactor(clazz.course.teacherfactor);
                }
                if (StringUtils.isEmpty(currentCourseInfo.getCoursename()) && !StringUtils.isEmpty(clazz.course.name)) {
                    currentCourseInfo.setCoursename(clazz.course.name);

                    if (titleText != null) {
                        if (isCourseGroup || isOnlineLesson) {
                            titleText.setText(GroupHelper.useCourseTitle(chatInfo) ? currentCourseInfo.getCoursename() : chatInfo.getGroupName());
                        } else {
                            titleText.setText(currentCourseInfo == null ? "" : currentCourseInfo.getCoursename());
                        }
                    }
                }
            }
            this.currentClazz = clazz;
            updateActionList();
        }
    }

    /**
     * Confirming unsilences the current group; cancelling does nothing.
     */
    private void showMessageDialog() {
        new CustomerDialog(this).setDialogMessage(R.string.message_chat_talk)
                .setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applySilentToGroup(chatInfo.getGroup(), false);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public HashMap buildInviteParams(JSONArray uids) {
        // Posts a single data field holding the uids, general 1, this group's id and the
        // serialized course info; a JSON failure returns the map empty.
        HashMap<String, String> postData = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uids", uids);
            jsonObject.put("general", 1);
            jsonObject.put("chatid", groupId);
            String dataInfo = JsonCodecProvider.getInstance().toJson(currentCourseInfo);
            jsonObject.put("courseInfo", new JSONObject(dataInfo));
            postData.put("data", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postData;
    }


    @Override
    public void onCmdMessage(EMMessage message) {
        // Enter and exit commands become local tip messages of types 2 and 3, shown only to group
        // managers; enter must also pass shouldHandleCmd. Every other action goes to the parent.
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if ("CMD_ENTER_INTO_COURSE".equals(action)) {
            if (shouldHandleCmd(message)) {
                if (isGroupManager()) {
                    ChatMessageTip chatMessageTip = new ChatMessageTip();
                    chatMessageTip.setType(2);
                    chatMessageTip.setShowUserId(message.getFrom());
                    chatMessageTip.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                    EMMessage tipMessage = ChatMessageTipFactory.createTipMessage(message, chatMessageTip);
                    GroupHelper.importMessage(tipMessage);
                    refreshMessageList();
                }
            }
        } else if ("CMD_EXIT_COURSE".equals(action)) {
            if (isGroupManager()) {
                ChatMessageTip chatMessageTip = new ChatMessageTip();
                chatMessageTip.setType(3);
                chatMessageTip.setShowUserId(message.getFrom());
                chatMessageTip.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                EMMessage tipMessage = ChatMessageTipFactory.createTipMessage(message, chatMessageTip);
                GroupHelper.importMessage(tipMessage);
                refreshMessageList();
            }
        } else {
            super.onCmdMessage(message);
        }
    }

    /**
     * Exceptions are swallowed, so the string holds whatever keys were added before a failure;
     * owner fields appear only when the owner is a known contact.
     */
    private String buildExtraInfoJson() {
        JSONObject extraInfo = new JSONObject();
        try {
            extraInfo.put("chatId", chatInfo.getGroupId());
            extraInfo.put("chatName", currentCourseInfo == null ? "" : currentCourseInfo.getCoursename());
            ContactPersonInfo groupOwnerInfo = contactManager.findContact(chatInfo.getOwnerId());
            if (groupOwnerInfo != null) {
                extraInfo.put("groupOwner", groupOwnerInfo.getShowName());
                extraInfo.put("groupOwnerPuid", groupOwnerInfo.getPuid());
            }
        } catch (Exception e) {
        }
        return extraInfo.toString();
    }

    @Subscribe
    public void onStuFeedbackEvent(StuFeedbackEvent event) {
        // Events for other chats are ignored.
        if (!StringUtils.isEqual(event.getChatId(), groupId)) return;
        courseActiveId = event.getActiveId();
        stuFeedbackEnabled = event.getStatus() == 1;
        refreshActiveState();
    }

    @Subscribe
    public void onSilentStatus(SilentStatusEvent event) {
        // Only online-lesson chats for the same group update the label.
        if (StringUtils.isEqual(event.getGroupId(), groupId) && isOnlineLesson) {
            setMuteText(event.isSilent());
        }
    }

    /**
     * Copies the active id and feedback flag on every call but keeps the first non-zero class
     * time, then re-evaluates casting.
     */
    private void applyActiveInfo() {
        if (chatInfo == null) return;
        ActiveInfo activeInfo = chatInfo.getActiveInfo();
        courseActiveId = activeInfo.getActiveId();
        stuFeedbackEnabled = activeInfo.isStuFeedback();
        if (castClassTime == 0) {
            castClassTime = activeInfo.getClassTime();
        }
        refreshActiveState();
    }

    private void refreshActiveState() {
        // When casting is allowed, a manager gets the end-session button, and if the stored silent
        // flag for this group is 1 the group is unsilenced for the session. State 1 is then
        // recorded and startScreenCast moves it to 2 on the first start.
        if (isCastAllowed(courseActiveId, stuFeedbackEnabled)) {
            if (isGroupManager()) {
                muteButton.setVisibility(View.VISIBLE);
                muteButton.setText("");
                muteButton.setOnClickListener(this);
                boolean isMute = SpUtils.getInt(this, SILENT_STATUS_PREF_PREFIX + chatInfo.getGroupId(), 0) == 1;
                if (isMute) {
                    syncGroupSilent(false);
                }
            }
            setScreenCastState(1);
            startScreenCast();
        } else {
            // Otherwise the button hides and the casting state drops to 0.
            muteButton.setVisibility(View.GONE);
            setScreenCastState(0);
        }

    }

    /**
     * Casting and the feedback message attributes need an active id, feedback enabled and a
     * teacher; for example a teacher with an active id but feedback status 0 is refused.
     */
    private boolean isCastAllowed(String courseActiveId, boolean allowStuFeedback) {
        return !StringUtils.isEmpty(courseActiveId) && allowStuFeedback && currentCourseInfo != null && currentCourseInfo.isTeacher();
    }

    /**
     * 0 hides the controls, 1 is recorded without changing the view, and 2 shows the cast
     * controls; only setScreenCastState writes it.
     */
    public int screenCastState = 0;
    /**
     * Related courses of this group, filled by observeCourseData and read by openCourseDetail.
     */
    public List<Course> courseList = new ArrayList<>();

    //设置当前课程的投屏转播状态
    public void setScreenCastState(int state) {
        if (currentCourseInfo == null) return;
        final ClassCastScreenManager castScreenManager = ClassCastScreenManager.getInstance();
        // The casting UI is only for cast type 1 and teachers; otherwise the view hides and the
        // requested state is not stored.
        if (castScreenManager.getCastType() != 1
                || !currentCourseInfo.isTeacher()) {
            screenCastView.setVisibility(View.GONE);
            return;
        }
        this.screenCastState = state;
        if (state == 0) {
            screenCastView.setVisibility(View.GONE);
        } else if (state == 2) {
            // State 2 registers the full-screen listener so the controls hide in full screen,
            // shows them, and wires their actions to ScreenCastSettings and sendCastAction.
            FullScreenHelper.addListener(this, fullScreenListener);
            screenCastView.setVisibility(View.VISIBLE);
            screenCastView.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onModeChanged(int mode) {
                    if (mode == 2) {
                        ScreenCastSettings.getInstance().setMode(1);
                    } else {
                        ScreenCastSettings.getInstance().setMode(0);
                    }
                }

                @Override
                public void onStartCast(int mode) {
                    ScreenCastSettings.getInstance().setMode(0);
                    // Start, stop and close send 0, 1 and -1 with the group, start time and class
                    // time; close passes mode 2.
                    castScreenManager.sendCastAction(1, groupId, castStartedAt, castClassTime, 0, mode);
                }

                @Override
                public void onQualityChanged(int quality) {
                    if (quality == 2) {
                        ScreenCastSettings.getInstance().setMode(2);
                    } else {
                        ScreenCastSettings.getInstance().setMode(0);
                    }
                }

                @Override
                public void onStopCast(int mode) {
                    ScreenCastSettings.getInstance().setMode(0);
                    castScreenManager.sendCastAction(1, groupId, castStartedAt, castClassTime, 1, mode);
                }

                @Override
                public void onClose() {
                    ScreenCastSettings.getInstance().setMode(0);
                    castScreenManager.sendCastAction(1, groupId, castStartedAt, castClassTime, -1, 2);
                }
            });
        }
    }

    private void startScreenCast() {
        // A non-zero start time means the start was already sent, so repeated calls from
        // refreshActiveState or checkTeacherRole do nothing.
        if (castStartedAt > 0) {
            return;
        }
        if (isCastAllowed(courseActiveId, stuFeedbackEnabled)) {
            ClassCastScreenManager castScreenManager = ClassCastScreenManager.getInstance();
            castStartedAt = System.currentTimeMillis();
            // Sends state 1 with the user's puid, then shows the cast controls.
            castScreenManager.sendCastState(this, groupId, 1, AccountManager.getInstance().getAccount().getPuid(), castStartedAt, castClassTime, 1);
            setScreenCastState(2);
        }
    }

    private void stopScreenCast() {
        if (isCastAllowed(courseActiveId, stuFeedbackEnabled)) {
            ClassCastScreenManager castScreenManager = ClassCastScreenManager.getInstance();
            // Sends state 0 with the original start time and lowers the view state to 1.
            castScreenManager.sendCastState(this, groupId, 1, AccountManager.getInstance().getAccount().getPuid(), castStartedAt, castClassTime, 0);
            setScreenCastState(1);
        }
    }

    private void updateConversationExt() {
        if (conversation == null) return;
        String extField = conversation.getExtField();
        // Course and course-class chats keep an existing ext field; other chat types, or an empty
        // field, get a fresh ConversationInfo of type 11 with the course name and info.
        boolean isCourseInfo = (chatType == ChatConstants.TYPE_COURSE || chatType == ChatConstants.TYPE_COURSE_CLASS);
        if (!StringUtils.isEmpty(extField) && isCourseInfo) {
            return;
        }
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setId(groupId);
        conversationInfo.setImageResourse(R.drawable.resource_course_logo);
        conversationInfo.setTitle(currentCourseInfo == null ? "" : currentCourseInfo.getCoursename());
        conversationInfo.setType(11);
        conversationInfo.setChatCourseInfo(currentCourseInfo);
        conversation.setExtField(conversationInfo.toJsonStr());
    }

    /**
     * Rebuilds the action panel from scratch. Online lessons get only the activity entry and also
     * post the chat id and refresh the bottom button; course groups get the course entry, homework
     * for non-teachers, and check-in for teachers or when a check-in task exists; other chats get
     * only the course entry. For example a student in a course group with a check-in count of 2
     * sees course, homework and check-in.
     */
    private void updateActionList() {
        List<ActionItem> actionItems = new ArrayList<>();
        if (isOnlineLesson) {
            EventBus.getDefault().post(new ChatIdEvent(currentCourseInfo.getChatid()));
            updateBottomButton();
            actionItems.add(new ActionItem(R.string.mission_add, R.drawable.ic_class_chat_activity));
        } else if (isCourseGroup) {
            actionItems.add(new ActionItem(R.string.btn_text_course, R.drawable.ic_class_chat_course));
            if (currentCourseInfo != null && !currentCourseInfo.isTeacher()) {
                actionItems.add(new ActionItem(R.string.course_homework, R.drawable.ic_class_chat_homework));
            }
            if ((currentCourseInfo != null && currentCourseInfo.isTeacher()) || hasCheckInTask) {
                actionItems.add(new ActionItem(R.string.btn_text_check_in, R.drawable.ic_class_chat_clock_in));
            }
        } else {
            actionItems.add(new ActionItem(R.string.btn_text_course, R.drawable.ic_class_chat_course));
        }
        actionPanel.setActions(actionItems);
    }

    /**
     * Reads the count from data, 0 when absent, and rebuilds the panel; a null answer or malformed
     * JSON leaves the panel unchanged.
     */
    private void handleCheckInResult(String res) {
        if (res == null) return;
        try {
            JSONObject rootObject = new JSONObject(res);
            int count = rootObject.optInt("data");
            // 当前课程有签到才显示签到，否则不显示
            hasCheckInTask = count > 0;
            updateActionList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a received group text message with an empty body; the attachment travels as JSON
     * under the attachment attribute, and the time is set 2000 ms in the past.
     */
    private EMMessage createAttachmentMessage(String from, Attachment attachment) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("");
        try {
            message.setAttribute("attachment", new JSONObject(JsonCodecProvider.getInstance().toJson(attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(from);
        message.setTo(groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis() - 2000L);
        return message;
    }

    @Override
    public boolean sendMessage(EMMessage message, Attachment attachment, boolean stopCast) {
        // 投稿或在线课堂中的消息设置忽略Notification
        if (isCastAllowed(courseActiveId, stuFeedbackEnabled)) {
            // During a feedback session messages skip notifications and carry the feedback flag;
            // online-lesson messages skip notifications and carry an online-lesson flag. Both can
            // apply to the same message.
            message.setAttribute("em_ignore_notification", true);
            message.setAttribute("isStuFeedback", stuFeedbackEnabled);
        }
        if (isOnlineLesson) {
            message.setAttribute("em_ignore_notification", true);
            message.setAttribute("isOnlineLesson", true);
        }
        return super.sendMessage(message, attachment, stopCast);
    }

    /**
     * Only result 1 counts as a successful end: the buttons reset, AffairStatusEvent(2) is posted,
     * the group is silenced again if the stored flag is 1, and the screen closes. Any other result
     * leaves everything as it was.
     */
    private void handleExitResult(String rawData) {
        SimpleData data = JsonCodecProvider.getInstance().fromJson(rawData, SimpleData.class);
        if (data.getResult() == 1) {
            // 退出成功
            updateBottomButton();
            muteButton.setVisibility(View.GONE);
            EventBus.getDefault().post(new AffairStatusEvent(2));
            boolean silent = SpUtils.getInt(this, SILENT_STATUS_PREF_PREFIX + chatInfo.getGroupId(), 0) == 1;
            // 保存的禁言状态为开启时，退出时重新开启禁言
            if (silent) {
                syncGroupSilent(true);
            }
            finish();
        }
    }

    /**
     * Ends the feedback session for this course, class, active id and group; a successful HTTP
     * answer goes to handleExitResult, a network failure shows an error toast, and other HTTP
     * answers are ignored.
     */
    public void submitFeedback() {
        if (currentCourseInfo == null) return;
        ChatApi chatApi = ApiClient.builder("https://learn.school.example/").create(ChatApi.class);
        chatApi.closeFeedback(currentCourseInfo.courseid, currentCourseInfo.classid, courseActiveId, groupId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String rawData = response.body();
                    handleExitResult(rawData);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtils.showError(CourseChatActivity.this, "结束失败，请检查网络");
            }
        });
    }

    /**
     * Confirmation before submitFeedback; cancelling only closes the dialog.
     */
    private void showMuteDialog() {
        final CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage("")
                .setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitFeedback();
                    }
                }).setNegativeButton(R.string.comment_cancle, null);
        customerDialog.show();
    }

    /**
     * Holds the activity and group explicitly. After a successful description update it sends a
     * silentTalk command with silent 1 or 0 to the group, saves a local copy 100 ms later, and
     * posts a SilentStatusEvent that onSilentStatus turns into the new label.
     */
    private static class SilentTalkCallback extends ResultCallback {
        private final CourseChatActivity activity;
        private final EMGroup group;
        private final boolean silent;

        SilentTalkCallback(CourseChatActivity activity, EMGroup group, boolean silent) {
            this.activity = activity;
            this.group = group;
            this.silent = silent;
        }

        @Override
        public void onPostExecute(Object result) {
            boolean success = (boolean) result;
            if (success) {
                EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
                cmdMessage.setChatType(EMMessage.ChatType.GroupChat);
                EMCmdMessageBody cmdBody = new EMCmdMessageBody("silentTalk");
                cmdMessage.addBody(cmdBody);
                cmdMessage.setTo(group.getGroupId());
                int state = silent ? 1 : 0;
                cmdMessage.setAttribute("silent", state);
                EMClient.getInstance().chatManager().sendMessage(cmdMessage);
                // 延迟把cmd消息保存到本地
                activity.rootView.postDelayed(new SendCmdRunnable(cmdMessage), 100);
                EventBus.getDefault().post(new SilentStatusEvent(group.getGroupId(), silent));
            }
        }

        private class SendCmdRunnable implements Runnable {
            private final EMMessage message;

            SendCmdRunnable(EMMessage message) {
                this.message = message;
            }

            @Override
            public void run() {
                // Sets the recipient again and the sender to the user's puid before the command is
                // stored locally.
                message.setTo(group.getGroupId());
                message.setFrom(AccountManager.getInstance().getAccount().getPuid());
                EMClient.getInstance().chatManager().saveMessage(message);
            }
        }
    }

    /**
     * Fetches the latest group in the background before applying, so the rewritten description
     * starts from server data; a fetch error yields null, and applySilentToGroup then does
     * nothing.
     */
    public void syncGroupSilent(final boolean silent) {
        if (chatInfo == null) return;
        AsyncTask<Void, Void, EMGroup> task = new AsyncTask<Void, Void, EMGroup>() {
            @Override
            protected EMGroup doInBackground(Void... params) {
                try {
                    EMGroup group = GroupHelper.fetchGroup(chatInfo.getGroupId());
                    GroupHelper.saveGroup(group);
                    return group;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(EMGroup group) {
                applySilentToGroup(group, silent);
            }
        };
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Keeps every existing key of the description JSON and sets silent to 1 or 0, so {"a":1}
     * becomes {"a":1,"silent":1}; an empty or non-JSON description is replaced by an object
     * holding only silent.
     */
    private void applySilentToGroup(EMGroup group, final boolean silent) {
        if (group == null) {
            return;
        }
        String announcement = group.getDescription();
        JSONObject extObj = null;
        if (!StringUtils.isEmpty(announcement)) {
            try {
                extObj = new JSONObject(announcement);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (extObj == null) {
            extObj = new JSONObject();
        }

        try {

            extObj.put("silent", silent ? 1 : 0);
            // SilentTalkCallback acts only once groupApi reports success.
            groupApi.updateGroupDescription(group.getGroupId(), extObj, new SilentTalkCallback(CourseChatActivity.this, group, silent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startLive(String liveParams) {
        super.startLive(liveParams);
        // The course info is saved as JSON under a preference key after the live has started.
        SpUtils.putString(this, "sp_live_course_info", JsonCodecProvider.getInstance().toJson(currentCourseInfo));
    }


    /**
     * Hides the cast controls in full screen and shows them otherwise, whatever the stored state;
     * returns false.
     */
    public FullScreenHelper.FullScreenListener fullScreenListener = new FullScreenHelper.FullScreenListener() {
        @Override
        public boolean onFullScreenChanged(Activity activity, boolean fullscreen, int orientation) {
            // 判断是否是全屏
            if (fullscreen) {
                screenCastView.setVisibility(View.GONE);
            } else {
                screenCastView.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    public static void launch(Context context, Intent intent) {
        // Asks ActivityStack to finish an existing CourseChatActivity before starting a new one
        // that carries the given intent's extras.
        ActivityStack.getInstance().finishActivity(CourseChatActivity.class);
        Intent launchIntent = new Intent(context, CourseChatActivity.class);
        launchIntent.putExtras(intent);
        context.startActivity(launchIntent);
    }
}
