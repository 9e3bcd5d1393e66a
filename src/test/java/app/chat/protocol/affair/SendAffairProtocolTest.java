/*
 * Drives the web page's CLIENT_SEND_AFFAIR notification end to end under Robolectric. Each test
 * builds a WebAppViewerActivity, reaches the bridge object its WebView exposes to script, and
 * posts a JSON request through it. The test then checks which chat screen is started, what result
 * the page returns, which IM messages reach the group or user, and which EventBus events fire. A
 * local BackendServer and the in-process IM client serve every backend and chat call. The two
 * subscribers record affair statuses and refreshes in one ordered list, so both the count and the
 * sequence can be asserted.
 */
package app.chat.protocol.affair;

import static com.elnoren.mobile.chat.ui.CourseChatActivityTest.NOOP;
import static com.elnoren.mobile.chat.ui.CourseChatActivityTest.client;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.mobile.live.event.ChatRefreshEvent;
import backend.BackendServer;
import base.study.mobile.constant.ChatConstants;
import base.study.mobile.im.event.AffairStatusEvent;

@RunWith(RobolectricTestRunner.class)
public class SendAffairProtocolTest {
    /**
     * One attachment of type 15 that wraps a course attachment whose aid is x1. The tests find it
     * again by searching a sent message's attachment attribute for "aid":"x1".
     */
    static final String ATT = "[{\"attachmentType\":15,\"att_chat_course\":{\"type\":5,\"aid\":\"x1\"}}]";
    /**
     * Filled by the subscribers below with each AffairStatusEvent's status and the string refresh
     * for each ChatRefreshEvent, in arrival order. It is a concurrent list, so posts made off the
     * test thread can append while assertions read it.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // The app account and the shared IM client both log in as u100 before any page exists.
        // Requests are therefore sent, and chats opened, as that user.
        BackendServer.start();
        AccountManager.getInstance().login(new Account("u100", "9u100", "学生"));
        EMClient.getInstance().login("u100", "", NOOP);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Registering in setUp and removing here keeps this instance from receiving events posted
        // by later tests.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onAffair(AffairStatusEvent e) {
        events.add(e.getStatus());
    }

    @Subscribe
    public void onRefresh(ChatRefreshEvent e) {
        events.add("refresh");
    }

    /**
     * Builds the web viewer and runs it through setup with the course-group chat type extra. Each
     * test takes a fresh page, so the started-activity queue it inspects holds only its own
     * launches.
     */
    static WebAppViewerActivity page() {
        return Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra(ChatConstants.EXTRA_CHAT_TYPE, ChatConstants.TYPE_COURSE_GROUP)).setup().get();
    }

    /** What the page's script reaches as window.androidjsbridge. */
    static WebClient bridge(Activity page) {
        // Assumes the WebView is the first child of the activity's content frame. The shadow then
        // returns the object registered under WebClient.JS_INTERFACE, so calling it acts as the
        // page script would.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return (WebClient) shadowOf(web).getJavascriptInterface(WebClient.JS_INTERFACE);
    }

    @Test
    public void courseRequestOpensTheCourseChatWithItsAttachmentsAndMarksTheSession() throws Exception {
        EMClient owner = client("t1");
        // Teacher client t1 owns a new group with u100 already a member, so the chat the request
        // names exists on the IM side before the page asks for it.
        String gid = owner.groupManager().createGroup("", "", new String[]{"u100"}, "", new EMGroupOptions()).getGroupId();
        WebAppViewerActivity page = page();
        // Status 1 together with courseChatInfo makes the request open the course chat for that
        // chatid and carry the attachments into it.
        bridge(page).postNotification("CLIENT_SEND_AFFAIR", "{\"extraInfo\":{\"status\":1},\"message\":" + ATT
                + ",\"courseChatInfo\":{\"chatid\":\"" + gid + "\",\"coursename\":\"高等数学\"}}");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(gid, next.getStringExtra("imGroupName"));
        assertEquals("高等数学", ((ChatCourseInfo) next.getParcelableExtra("chatCourseInfo")).getCoursename());
        assertEquals(ChatConstants.TYPE_COURSE_GROUP, next.getIntExtra(ChatConstants.EXTRA_CHAT_TYPE, 0));
        assertEquals(ChatConstants.SOURCE_WEB_APP, next.getIntExtra(ChatConstants.EXTRA_SOURCE, 0));
        assertEquals(1, next.<Attachment>getParcelableArrayListExtra("attachmentList").size());
        // Exactly two events, in order: the status 1 from extraInfo, then a refresh.
        assertEquals(2, events.size());
        assertEquals(1, events.get(0));
        assertEquals("refresh", events.get(1));
        // The group's local conversation is marked by an ext field containing "type":11 before the
        // chat screen has even started.
        assertTrue(EMClient.getInstance().chatManager().getConversation(gid).getExtField().contains("\"type\":11"));
        // The attachments are sent only once the started CourseChatActivity runs with the
        // forwarded intent. Afterwards the group conversation holds one message carrying aid x1.
        Robolectric.buildActivity(CourseChatActivity.class, next).setup();
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation(gid).getAllMessages();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getStringAttribute("attachment", "").contains("\"aid\":\"x1\""));
    }

    @Test
    public void finishedOrCancelledOrSentAffairsOnlyReportTheirStatus() {
        WebAppViewerActivity page = page();
        // Status 0, status 2, and status 1 with sendMessage 1: none of these opens a screen, and
        // each only reports through events.
        for (String extra : new String[]{"{\"status\":0}", "{\"status\":2}", "{\"status\":1,\"sendMessage\":1}"}) {
            bridge(page).postNotification("CLIENT_SEND_AFFAIR", "{\"extraInfo\":" + extra + ",\"message\":" + ATT + ",\"chatid\":\"u7\"}");
        }
        assertNull(shadowOf(page).getNextStartedActivity());
        // Three requests yield five events. Only the first three are checked, in the order 0, 2,
        // refresh.
        assertEquals(5, events.size());
        assertEquals(0, events.get(0));
        assertEquals(2, events.get(1));
        assertEquals("refresh", events.get(2));
    }

    @Test
    public void plainChatIsSingleForAShortIdAndGroupOtherwise() {
        WebAppViewerActivity page = page();
        // A twelve-character chatid opens ChattingActivity as a one-to-one chat, with the id as
        // imUsername.
        bridge(page).postNotification("CLIENT_SEND_AFFAIR", "{\"message\":[],\"chatid\":\"123456789012\"}");
        Intent single = shadowOf(page).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("123456789012", single.getStringExtra("imUsername"));
        // Thirteen characters switch to a group chat: imGroupName is set and imUsername is absent.
        // This request has no message field at all and still opens the chat.
        bridge(page).postNotification("CLIENT_SEND_AFFAIR", "{\"chatid\":\"1234567890123\"}");
        Intent group = shadowOf(page).getNextStartedActivity();
        assertEquals("1234567890123", group.getStringExtra("imGroupName"));
        assertNull(group.getStringExtra("imUsername"));
    }

    @Test
    public void requestWithoutOpeningTheChatSendsTheAttachments() throws Exception {
        EMClient owner = client("t1");
        String gid = owner.groupManager().createGroup("", "", new String[]{"u100"}, "", new EMGroupOptions()).getGroupId();
        final List<EMMessage> got = new ArrayList<>();
        owner.chatManager().addMessageListener(new EMMessageListener() {
            public void onMessageReceived(List<EMMessage> messages) {
                got.addAll(messages);
            }

            public void onCmdMessageReceived(List<EMMessage> messages) {
            }
        });
        WebAppViewerActivity page = page();
        // openChatView false sends the attachments straight to the group from u100 without
        // starting any activity. The owner's listener receives exactly that one message.
        bridge(page).postNotification("CLIENT_SEND_AFFAIR", "{\"openChatView\":false,\"message\":" + ATT + ",\"chatid\":\"" + gid + "\"}");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(1, got.size());
        assertEquals("u100", got.get(0).getFrom());
        assertTrue(got.get(0).getStringAttribute("attachment", "").contains("\"aid\":\"x1\""));
    }

    @Test
    public void aCallingChatGetsTheAttachmentsBackAndSendsThem() {
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class).putExtra("imUsername", "u7");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, chatIntent).setup().get();
        // The page is only created, not set up, and it is given a calling activity. The request is
        // therefore answered through the activity result and finish, not by starting a chat.
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class).create().get();
        shadowOf(page).setCallingActivity(new ComponentName(chat, CourseChatActivity.class));
        bridge(page).postNotification("CLIENT_SEND_AFFAIR", "{\"message\":" + ATT + ",\"chatid\":\"u7\"}");
        assertTrue(page.isFinishing());
        // The page returns RESULT_OK with a one-item attachmentList in its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(1, result.<Attachment>getParcelableArrayListExtra("attachmentList").size());

        // The chat opens the web page for a result, and the page's result intent is then delivered
        // back to it. Handling that result sends one message addressed to u7.
        chat.openUrlForResult("https://learn.school.example/widget/affair", null, 65348);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("u7").getAllMessages();
        assertEquals(1, sent.size());
        assertEquals("u7", sent.get(0).getTo());
    }

    @Test
    public void emptyMalformedOrUnknownRequestsDoNothing() {
        WebAppViewerActivity page = page();
        // An empty body, broken JSON and a non-numeric attachmentType are each ignored. handle
        // returns false for a notification name it does not know.
        bridge(page).postNotification("CLIENT_SEND_AFFAIR", "");
        bridge(page).postNotification("CLIENT_SEND_AFFAIR", "{not json");
        bridge(page).postNotification("CLIENT_SEND_AFFAIR", "{\"message\":[{\"attachmentType\":\"x\"}],\"chatid\":\"u7\"}");
        assertFalse(bridge(page).handle("CLIENT_UNKNOWN", "{}"));
        assertNull(shadowOf(page).getNextStartedActivity());
        // None of these inputs starts a screen or posts an event.
        assertTrue(events.isEmpty());
    }
}
