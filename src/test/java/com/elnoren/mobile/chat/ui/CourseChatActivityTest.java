/*
 * Robolectric tests of CourseChatActivity, the course group chat screen, run against a local
 * BackendServer and in-process IM clients. Each test logs the app in as u100, or re-logs the
 * shared client as t9 when the app user must own the group. Groups are created through a second
 * client, the activity is opened with intent(), and its buttons, panels and banners are then
 * driven. Work done off the main thread is waited for with await, while settle gives late work
 * time to show that something did not happen. Silent and affair events collected from EventBus
 * support the mute and feedback checks.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import base.study.mobile.clazz.data.ClazzRepository;
import base.study.mobile.constant.ChatConstants;
import base.study.mobile.im.event.AffairStatusEvent;
import base.study.mobile.im.event.SilentStatusEvent;
import base.study.mobile.im.group.GroupHelper;
import base.study.mobile.im.message.ActiveDismissStore;
import base.study.mobile.im.ui.CourseDetailActivity;
import base.study.mobile.prefs.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class CourseChatActivityTest {
    static final String ME = "u100";
    /**
     * A callback that ignores every outcome, used for IM logins here and imported by
     * SendAffairProtocolTest.
     */
    public static final EMCallBack NOOP = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String message) {
        }

        public void onProgress(int progress, String status) {
        }
    };
    /**
     * The EventBus subscribers append here. It is a concurrent list, so events posted off the test
     * thread can be added while assertions read it.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();
    EMClient teacher;

    @Before
    public void setUp() {
        BackendServer.start();
        // Reset restores the backend data, undoing actives and copied entries added by earlier
        // tests.
        BackendServer.reset();
        // The activity keeps these flags in static fields, so they are cleared here to stop one
        // test's group type carrying into the next.
        CourseChatActivity.isCourseGroup = false;
        CourseChatActivity.isOnlineLesson = false;
        AccountManager.getInstance().login(new Account(ME, "9" + ME, "学生"));
        EMClient.getInstance().login(ME, "", NOOP);
        // A second client, logged in as t1, acts as the teacher who owns most groups.
        teacher = client("t1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSilent(SilentStatusEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onAffair(AffairStatusEvent e) {
        events.add(e);
    }

    public static EMClient client(String user) {
        // A client separate from EMClient.getInstance(). Messages it sends arrive as coming from
        // another user, and its listeners see what the app sends.
        EMClient c = new EMClient();
        c.login(user, "", NOOP);
        return c;
    }

    /** A group that the app's user has joined before (the IM client knows it locally). */
    static String joinedGroup(EMClient owner, String description) throws Exception {
        // The owner creates the group with s2 as its only other member and the given description,
        // where tests place flags such as isCourseGroup, isOnlineLesson, activeId and stuFeedback.
        // The shared client then joins, so the group is known locally before the activity opens.
        String gid = owner.groupManager().createGroup("", description, new String[]{"s2"}, "", new EMGroupOptions()).getGroupId();
        EMClient.getInstance().groupManager().joinGroup(gid);
        return gid;
    }

    /**
     * Course id 201 and the course name are fixed, while classid and the teacher flag vary per
     * test. The group id goes both into ChatCourseInfo and into imGroupName.
     */
    static Intent intent(String gid, String classid, boolean teacher) {
        ChatCourseInfo info = new ChatCourseInfo();
        info.setChatid(gid);
        info.setClassid(classid);
        info.setCourseid("201");
        info.setCoursename("高等数学");
        info.setIsTeacher(teacher);
        return new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class).putExtra("chatCourseInfo", info)
                .putExtra("imGroupName", gid).putExtra(ChatConstants.EXTRA_CHAT_TYPE, ChatConstants.TYPE_COURSE_GROUP);
    }

    static CourseChatActivity open(Intent intent) {
        return Robolectric.buildActivity(CourseChatActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so about five
     * seconds, then asserts the condition. Idling first runs whatever background threads have
     * posted to the main thread.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Thirty rounds, about 300 ms, with no assertion. It is used before checking that something
     * did not arrive late.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Adds an open active for the group to the backend's chat.actives list. Its href is the page
     * that a lone active opens from the banner.
     */
    static void addActive(String gid, String id) {
        JsonObject active = new JsonObject();
        active.addProperty("id", id);
        active.addProperty("chatid", gid);
        active.addProperty("closed", false);
        active.addProperty("href", "https://learn.school.example/widget/active/" + id);
        BackendServer.data().getAsJsonArray("chat.actives").add(active);
    }

    /**
     * Pages are opened with a WebViewerParams extra, and this reads its url.
     */
    static String url(Intent started) {
        return ((WebViewerParams) started.getSerializableExtra("webViewerParams")).getUrl();
    }

    static LinearLayout actions(CourseChatActivity a) {
        return a.findViewById(R.id.action_panel);
    }

    @Test
    public void opensJoinedCourseGroupWithCourseTitleAndGroupDetailButton() throws Exception {
        String gid = joinedGroup(teacher, "{\"isCourseGroup\":1}");
        CourseChatActivity a = open(intent(gid, "", false));
        // A joined group with isCourseGroup 1 shows the course name as its title.
        assertEquals("高等数学", a.titleText.getText().toString());
        // bottomButton opens the group detail for a result and passes the group id and the course
        // info.
        a.bottomButton.performClick();
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ConversationGroupDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(gid, next.getStringExtra("imGroupName"));
        assertEquals("201", ((ChatCourseInfo) next.getParcelableExtra("courseInfo")).getCourseid());
    }

    @Test
    public void joinsTheGroupOrClosesWhenItIsFullOrGone() throws Exception {
        // The group starts with no members, so opening it makes the activity join. await waits
        // until the app's client knows the group locally.
        final String gid = teacher.groupManager().createGroup("", "{}", new String[0], "", new EMGroupOptions()).getGroupId();
        CourseChatActivity a = open(intent(gid, "", false));
        await(() -> EMClient.getInstance().groupManager().getGroup(gid) != null);
        assertTrue(teacher.groupManager().getGroupFromServer(gid).getMembers().contains(ME));
        assertFalse(a.isFinishing());

        // maxUsers 1 is filled by the owner alone, so joining fails. The activity then shows the
        // full-group toast and finishes.
        EMGroupOptions one = new EMGroupOptions();
        one.maxUsers = 1;
        String full = teacher.groupManager().createGroup("", "{}", new String[0], "", one).getGroupId();
        CourseChatActivity b = open(intent(full, "", false));
        await(b::isFinishing);
        assertEquals("群聊人数已满，无法加入该群聊", ShadowToast.getTextOfLatestToast());

        // A joined group that its owner has destroyed also closes the screen, and its local
        // conversation is removed.
        String gone = joinedGroup(teacher, "{}");
        teacher.groupManager().destroyGroup(gone);
        CourseChatActivity c = open(intent(gone, "", false));
        await(c::isFinishing);
        assertNull(EMClient.getInstance().chatManager().getConversation(gone));
    }

    @Test
    public void teacherKnownFromClassInfoMutesAndUnmutesAnOnlineLessonOpenedFromTheRoom() throws Exception {
        // The shared client re-logs as t9 and creates the group itself with s2 as a member. s2's
        // listener collects command messages.
        EMClient.getInstance().login("t9", "", NOOP);
        final String gid = joinedGroup(EMClient.getInstance(), "{\"isOnlineLesson\":1}");
        final List<EMMessage> cmds = new CopyOnWriteArrayList<>();
        client("s2").chatManager().addMessageListener(new EMMessageListener() {
            public void onMessageReceived(List<EMMessage> messages) {
            }

            public void onCmdMessageReceived(List<EMMessage> messages) {
                cmds.addAll(messages);
            }
        });
        // as the lesson room opens the chat: no teacher flag, the role comes from class 301's info
        ChatCourseInfo info = new ChatCourseInfo();
        info.setChatid(gid);
        info.setClassid("301");
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        // launch starts CourseChatActivity from the room with FROM_MEETING. The intent it started
        // is then run as the activity under test.
        CourseChatActivity.launch(room, new Intent().putExtra("chatCourseInfo", info)
                .putExtra("imGroupName", gid).putExtra(ChatConstants.EXTRA_FROM, ChatConstants.FROM_MEETING));
        CourseChatActivity a = open(shadowOf(room).getNextStartedActivity());
        // The button appears only once the role has been resolved from class 301's info. It then
        // reads 全员禁言, mute all.
        await(() -> a.bottomButton.getVisibility() == View.VISIBLE);
        assertEquals("全员禁言", a.bottomButton.getText().toString());
        a.bottomButton.performClick();
        // Muting sends one silentTalk command with silent 1 to the members and marks the group
        // silent. It also posts a SilentStatusEvent and relabels the button 解除全员禁言, unmute all.
        await(() -> cmds.size() == 1);
        assertTrue(GroupHelper.isSilent(EMClient.getInstance().groupManager().getGroup(gid)));
        assertEquals("silentTalk", ((EMCmdMessageBody) cmds.get(0).getBody()).action());
        assertEquals(1, cmds.get(0).getIntAttribute("silent", -1));
        assertTrue(((SilentStatusEvent) events.get(0)).isSilent());
        await(() -> "解除全员禁言".equals(a.bottomButton.getText().toString()));

        // Unmuting first asks for confirmation. Only the dialog's positive button sends the second
        // command, with silent 0.
        a.bottomButton.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        await(() -> cmds.size() == 2);
        assertFalse(GroupHelper.isSilent(EMClient.getInstance().groupManager().getGroup(gid)));
        assertEquals(0, cmds.get(1).getIntAttribute("silent", -1));
        await(() -> "全员禁言".equals(a.bottomButton.getText().toString()));
    }

    @Test
    public void actionAndAttachItemsOpenTheirPages() throws Exception {
        String gid = joinedGroup(teacher, "{\"isCourseGroup\":1}");
        CourseChatActivity a = open(intent(gid, "302", false));
        // Class 302 gives three action items once the class info has loaded, and the third is 签到,
        // check-in.
        await(() -> actions(a).getChildCount() == 3 && a.currentClazz != null);
        assertEquals("签到", ((TextView) actions(a).getChildAt(2)).getText().toString());
        // Item 1 opens the homework page for u100 with an enc parameter, and item 0 opens the
        // course detail.
        actions(a).getChildAt(1).performClick();
        assertTrue(url(shadowOf(a).getNextStartedActivity()).startsWith("https://course-api.school.example/work/stu-work?userId=u100&enc="));
        actions(a).getChildAt(0).performClick();
        assertEquals(CourseDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.btn_attach).performClick();
        LinearLayout attach = a.findViewById(R.id.attach_panel);
        assertEquals(View.VISIBLE, attach.getVisibility());
        // Attach panel child 1 opens vote creation for course 201 and class 302. Child 2 opens
        // topic discussion with the class loaded from the backend.
        attach.getChildAt(1).performClick();
        Intent vote = shadowOf(a).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), vote.getComponent().getClassName());
        assertTrue(url(vote).contains("vote/create?courseId=201&classId=302"));
        attach.getChildAt(2).performClick();
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(ClassTopicDiscussionActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("大学英语2班", ((Clazz) topic.getParcelableExtra("curClazz")).name);
        // without class info the topic discussion has no class to open
        CourseChatActivity b = open(intent(gid, "999", false));
        settle();
        b.findViewById(R.id.btn_attach).performClick();
        ((LinearLayout) b.findViewById(R.id.attach_panel)).getChildAt(2).performClick();
        // Class 999 has no backend info, so tapping topic discussion starts nothing.
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void checkInItemOnlyWithACheckInTaskForStudents() throws Exception {
        String gid = joinedGroup(teacher, "{\"isCourseGroup\":1}");
        CourseChatActivity a = open(intent(gid, "303", false));
        // For a student in class 303 only two items appear. Settling and counting again shows that
        // no third item arrives late, and the second is 作业, homework.
        await(() -> actions(a).getChildCount() == 2);
        settle();
        assertEquals(2, actions(a).getChildCount());
        assertEquals("作业", ((TextView) actions(a).getChildAt(1)).getText().toString());
    }

    @Test
    public void unfinishedActivitiesBannerOpensTheListOrTheOneAndCanBeDismissed() throws Exception {
        String two = joinedGroup(teacher, "{}");
        // With two open actives the banner shows the count 2. Tapping it opens the group's active
        // list, with type=2, for a result.
        addActive(two, "b1");
        addActive(two, "b2");
        CourseChatActivity a = open(intent(two, "", false));
        await(() -> a.activeBanner.container.getVisibility() == View.VISIBLE);
        assertEquals("您近期有2个未查看活动，点击查看", a.activeBanner.tipText.getText().toString());
        a.activeBanner.container.performClick();
        assertEquals("https://learn.school.example/widget/active/list?chatId=" + two + "&type=2",
                url(shadowOf(a).getNextStartedActivityForResult().intent));

        String one = joinedGroup(teacher, "{}");
        // With a single active, tapping the banner opens that active's href directly.
        addActive(one, "b3");
        CourseChatActivity b = open(intent(one, "", false));
        await(() -> b.activeBanner.container.getVisibility() == View.VISIBLE);
        b.activeBanner.container.performClick();
        assertEquals("https://learn.school.example/widget/active/b3", url(shadowOf(b).getNextStartedActivityForResult().intent));
        // Closing the banner records the group in ActiveDismissStore.dismissedGroupIds. A later
        // screen for the same group then keeps the banner hidden, though the active is still open.
        b.activeBanner.closeButton.performClick();
        assertTrue(ActiveDismissStore.dismissedGroupIds.contains(one));
        CourseChatActivity c = open(intent(one, "", false));
        settle();
        assertEquals(View.GONE, c.activeBanner.container.getVisibility());
    }

    @Test
    public void tappingAMemberOpensTheProfileWithTheCourseChatExtras() throws Exception {
        final String gid = joinedGroup(teacher, "{}");
        CourseChatActivity a = open(intent(gid, "", false));
        // Waits for the group owner id to load, since the profile extras include it.
        await(() -> a.chatInfo.getOwnerId() != null);
        EMMessage hello = EMMessage.createTxtSendMessage("大家好", gid);
        hello.setChatType(EMMessage.ChatType.GroupChat);
        // The teacher's message becomes the only list row, and clicking it opens the sender's
        // profile.
        teacher.chatManager().sendMessage(hello);
        ListView list = a.findViewById(R.id.lv_messages);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("uid"));
        assertEquals(ChatConstants.FROM_COURSE_CHAT, next.getIntExtra(ChatConstants.EXTRA_FROM, 0));
        // extroInfo is a JSON string naming the chat, the course name and the group owner t1.
        // clazzData carries the course info.
        JSONObject extra = new JSONObject(next.getStringExtra("extroInfo"));
        assertEquals(gid, extra.getString("chatId"));
        assertEquals("高等数学", extra.getString("chatName"));
        assertEquals("t1", extra.getString("groupOwnerPuid"));
        assertEquals("201", ((ChatCourseInfo) next.getParcelableExtra("clazzData")).getCourseid());
    }

    @Test
    public void emptyConversationStartsWithTheCourseAttachments() throws Exception {
        final String gid = joinedGroup(teacher, "{}");
        // Gives this group the attachment entry that the fixture keeps under another chat id.
        BackendServer.data().getAsJsonObject("chat.attachments")
                .add(gid, BackendServer.data().getAsJsonObject("chat.attachments").get("120000000000001"));
        CourseChatActivity a = open(intent(gid, "", false));
        ListView list = a.findViewById(R.id.lv_messages);
        // With no messages yet, opening inserts a local message from USER_ID_KEY carrying a type
        // 15 attachment. The list then has two rows, and the first shows the course name followed
        // by 附件, attachment.
        await(() -> list.getAdapter().getCount() == 2);
        EMMessage first = EMClient.getInstance().chatManager().getConversation(gid).getAllMessages().get(0);
        assertEquals(CourseChatActivity.USER_ID_KEY, first.getFrom());
        assertEquals(15, new JSONObject(first.getStringAttribute("attachment", null)).getInt("attachmentType"));
        assertEquals("高等数学：[附件]", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    @Test
    public void classInfoMakesATeacherFromTheBackendOrTheCacheAndListsTheOtherCourses() throws Exception {
        String gid = joinedGroup(teacher, "{\"isCourseGroup\":1}");
        // Gives this group the course entry that the fixture keeps under another chat id.
        BackendServer.data().getAsJsonObject("chat.courses")
                .add(gid, BackendServer.data().getAsJsonObject("chat.courses").get("120000000000001"));
        // The intent says the user is not a teacher, yet the backend's info for class 301 makes
        // currentCourseInfo a teacher. It also names the class and lists one other course, id 203.
        CourseChatActivity a = open(intent(gid, "301", false));
        await(() -> a.currentClazz != null && a.courseList.size() == 1);
        assertTrue(CourseChatActivity.currentCourseInfo.isTeacher());
        assertEquals("高等数学1班", a.currentClazz.name);
        assertEquals("203", a.courseList.get(0).id);

        // A class saved in ClazzRepository is used at once: b.currentClazz is checked without
        // waiting, and currentCourseInfo again reports a teacher.
        Clazz cached = new Clazz();
        cached.id = "999";
        cached.name = "缓存班";
        cached.course = new Course();
        cached.course.id = "201";
        cached.course.role = 2;
        ClazzRepository.get(a).save(cached);
        CourseChatActivity b = open(intent(gid, "999", false));
        assertEquals("缓存班", b.currentClazz.name);
        assertTrue(CourseChatActivity.currentCourseInfo.isTeacher());
    }

    @Test
    public void feedbackStartsTheCastAndEndingItClosesTheChatOnlyWhenTheServerAgrees() throws Exception {
        EMClient.getInstance().login("t9", "", NOOP);
        // The app user, as t9, owns a group with activeId f1 present in the backend and
        // stuFeedback 1.
        String gid = joinedGroup(EMClient.getInstance(), "{\"activeId\":\"f1\",\"stuFeedback\":1,\"classTime\":45}");
        addActive(gid, "f1");
        // A silent status of 1 for this group is stored in the sp_common preferences under
        // SILENT_STATUS_PREF_PREFIX plus the group id.
        SpUtils.putInt(RuntimeEnvironment.getApplication(), "sp_common", CourseChatActivity.SILENT_STATUS_PREF_PREFIX + gid, 1);
        final List<EMMessage> silentTalk = new CopyOnWriteArrayList<>();
        client("s2").chatManager().addMessageListener(new EMMessageListener() {
            public void onMessageReceived(List<EMMessage> messages) {
            }

            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage m : messages) {
                    if ("silentTalk".equals(((EMCmdMessageBody) m.getBody()).action())) silentTalk.add(m);
                }
            }
        });
        // Opening as a teacher shows the mute button and the screen-cast view, and sets the cast
        // state to 1.
        CourseChatActivity a = open(intent(gid, "", true));
        assertEquals(View.VISIBLE, a.muteButton.getVisibility());
        assertEquals(View.VISIBLE, a.screenCastView.getVisibility());
        assertEquals(1, ClassCastScreenManager.getInstance().getCastState());
        settle();
        // Two settles with equal counts show that the silentTalk commands sent on opening do not
        // keep repeating.
        int unmutes = silentTalk.size();
        settle();
        assertEquals(unmutes, silentTalk.size());
        // Confirming the end asks the server. On success the activity finishes, posts an
        // AffairStatusEvent with status 2, hides the mute button and sends one more silentTalk
        // whose silent is 1.
        a.muteButton.performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        await(a::isFinishing);
        assertEquals(2, ((AffairStatusEvent) events.stream().filter(e -> e instanceof AffairStatusEvent).findFirst().get()).getStatus());
        assertEquals(View.GONE, a.muteButton.getVisibility());
        await(() -> silentTalk.size() > unmutes);
        settle();
        assertEquals(1, silentTalk.get(silentTalk.size() - 1).getIntAttribute("silent", -1));

        // activeId nope has no backend active, so submitFeedback leaves the screen open and the
        // mute button visible.
        String other = joinedGroup(EMClient.getInstance(), "{\"activeId\":\"nope\",\"stuFeedback\":1}");
        CourseChatActivity b = open(intent(other, "", true));
        b.submitFeedback();
        settle();
        assertFalse(b.isFinishing());
        assertEquals(View.VISIBLE, b.muteButton.getVisibility());
    }

    @Test
    public void enterAndExitCommandsBecomeTipsForTeachersOnly() throws Exception {
        String gid = joinedGroup(teacher, "{}");
        EMClient student = client("s2");
        CourseChatActivity a = open(intent(gid, "", true));
        // s2 sends an enter command and then an exit command to the group, each carrying the
        // defalutName attribute.
        for (String action : new String[]{"CMD_ENTER_INTO_COURSE", "CMD_EXIT_COURSE"}) {
            EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmd.addBody(new EMCmdMessageBody(action));
            cmd.setChatType(EMMessage.ChatType.GroupChat);
            cmd.setTo(gid);
            cmd.setAttribute("defalutName", "小明");
            student.chatManager().sendMessage(cmd);
        }
        // Checked without waiting. For a teacher each command becomes a local tip message: the
        // enter tip has type 2, the exit tip carries the name as showDefaultUserName, and both
        // show in the list.
        List<EMMessage> tips = EMClient.getInstance().chatManager().getConversation(gid).getAllMessages();
        assertEquals(2, tips.size());
        assertEquals(2, new JSONObject(tips.get(0).getStringAttribute("chatMessageTip", null)).getInt("type"));
        assertEquals("小明", new JSONObject(tips.get(1).getStringAttribute("chatMessageTip", null)).getString("showDefaultUserName"));
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_messages)).getAdapter().getCount());

        String other = joinedGroup(teacher, "{}");
        open(intent(other, "", false));
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.addBody(new EMCmdMessageBody("CMD_EXIT_COURSE"));
        cmd.setChatType(EMMessage.ChatType.GroupChat);
        cmd.setTo(other);
        student.chatManager().sendMessage(cmd);
        // Opened as a student, the same exit command leaves the conversation empty.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(other).getAllMessages().size());
    }

    @Test
    public void messagesSentInAnOnlineLessonAreTagged() throws Exception {
        EMClient.getInstance().login("t9", "", NOOP);
        String gid = joinedGroup(EMClient.getInstance(), "{\"isOnlineLesson\":1}");
        final List<EMMessage> got = new CopyOnWriteArrayList<>();
        client("s2").chatManager().addMessageListener(new EMMessageListener() {
            public void onMessageReceived(List<EMMessage> messages) {
                got.addAll(messages);
            }

            public void onCmdMessageReceived(List<EMMessage> messages) {
            }
        });
        CourseChatActivity a = open(intent(gid, "", true));
        ((TextView) a.findViewById(R.id.et_message)).setText("上课了");
        // A teacher's text in an online-lesson group reaches s2 unchanged, tagged with
        // isOnlineLesson and em_ignore_notification.
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(1, got.size());
        assertTrue(got.get(0).getBooleanAttribute("isOnlineLesson", false));
        assertTrue(got.get(0).getBooleanAttribute("em_ignore_notification", false));
        assertEquals("上课了", ((com.hyphenate.chat.EMTextMessageBody) got.get(0).getBody()).getMessage());
    }
}
