/*
 * Exercises the lesson room's menus and exits: the more panel, the settings and member pages,
 * leaving as a member, ending the lesson as user 9001, asking for overlay permission on back, the
 * invite share and the invite-code dialog with its QR reload, and opening group chat with an
 * unread badge. Every test creates a LessonRoom, joins lesson 1001 and clicks views by id. Started
 * intents, dialogs, toasts and popups are read from Robolectric shadows, and backend requests are
 * checked through LessonRoom.called. tearDown closes the room after each test.
 */
package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.*;
import app.meeting.ui.InviteCodeDialog;
import backend.BackendServer;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.*;
import base.study.mobile.constant.ChatConstants;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.google.gson.JsonObject;
import e.common.digest.Md5Utils;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Group chat, invitation, more menu, settings, members; leaving, ending, float window. */
@RunWith(RobolectricTestRunner.class)
public class LessonRoomMenuTest {
    /**
     * Assigned at the start of each test and closed in tearDown.
     */
    private LessonRoom room;

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void moreMenuSettingsAndMembers() {
        room = new LessonRoom("9001");
        LesssonOnlineActivitySw activity = room.join("1001");
        // The more panel opens on rl_more and closes on rl_close, switching between VISIBLE and
        // GONE.
        activity.findViewById(R.id.rl_more).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_more).getVisibility());
        activity.findViewById(R.id.rl_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_more).getVisibility());

        activity.findViewById(R.id.rl_setting).performClick();
        // The settings entry starts the in-app web view with a settings page URL that ends in the
        // room uuid.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingWebViewActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("https://meeting.example/app/meetSet/index?uuid=room-1001",
                ((WebViewerParams) settings.getSerializableExtra("webViewerParams")).getUrl());

        activity.findViewById(R.id.rl_member).performClick();
        Intent members = shadowOf(activity).getNextStartedActivity();
        // The member entry requests page 1 of the member screen. Started with that intent, the
        // list shows one row, for 9001 itself.
        assertEquals(1, members.getIntExtra("currentPage", 0));
        Activity list = room.start(LessonMemberSwActivity.class, members);
        ListView listView = list.findViewById(R.id.lv_members);
        assertEquals(1, listView.getAdapter().getCount());
        assertTrue(listView.getAdapter().getItem(0).toString().startsWith("9001"));
    }

    @Test
    public void memberLeavesAfterConfirming() {
        room = new LessonRoom("9002");
        LesssonOnlineActivitySw activity = room.join("1001");
        // For 9002, the right button shows a confirm dialog. Confirming finishes the activity and
        // clears both the RTC engine and the RTM client on the manager.
        activity.findViewById(R.id.tv_right).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertTrue(activity.isFinishing());
        assertNull(LessonRoom.manager().rtcEngine);
        assertNull(LessonRoom.manager().rtmClient);
    }

    @Test
    public void creatorEndsTheLessonForEveryone() throws Exception {
        room = new LessonRoom("9001");
        LesssonOnlineActivitySw activity = room.join("1001");
        LessonRoom.Peer member = new LessonRoom.Peer("9002", "1001");
        // For 9001, the same button shows a popup instead. Its end item finishes the activity,
        // sends master_endMeeting to the peer and reports status 0 to the state endpoint.
        activity.findViewById(R.id.tv_right).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_end_meeting).performClick();
        LessonRoom.idle();
        assertTrue(activity.isFinishing());
        assertTrue(member.received.contains("master_endMeeting"));
        LessonRoom.waitFor(() -> LessonRoom.called("/api/v1/meeting/state", "status", "0"));
    }

    @Test
    public void backLeavesAFloatWindowWhenOverlaysAreAllowed() {
        room = new LessonRoom("9002");
        LesssonOnlineActivitySw activity = room.join("1001");
        // Without overlay permission, back asks for it with a request for result. A cancelled
        // result shows the permission-denied toast.
        activity.onBackPressed();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.alert_window_permission_denied), ShadowToast.getTextOfLatestToast());

        // Once overlays are allowed, back finishes the activity but keeps the engine and shows the
        // float view.
        ShadowSettings.setCanDrawOverlays(true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNotNull(LessonRoom.manager().floatView);
        assertNotNull(LessonRoom.manager().rtcEngine);
    }

    @Test
    public void invitePageAndCodeDialog() {
        room = new LessonRoom("9001");
        LesssonOnlineActivitySw activity = room.join("1001");
        // The invite button opens a share chooser whose text includes the lesson id, and it also
        // leaves a float view showing.
        activity.findViewById(R.id.iv_addNote).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("1001"));
        assertNotNull(LessonRoom.manager().floatView);

        // the QR image can't be had at first: reload is offered, and works once the server has it
        JsonObject roomData = BackendServer.data().getAsJsonArray("lesson.rooms").get(0).getAsJsonObject();
        // Deleting the cached file forces a new download, and setting qrcode to none makes that
        // download fail.
        new File(Md5Utils.getCacheFilePath(LessonRoom.manager().qrCodeUrl)).delete();
        roomData.addProperty("qrcode", "none");
        activity.findViewById(R.id.tv_tile).performClick();
        InviteCodeDialog dialog = (InviteCodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The code text is the lesson id with two leading spaces; a long press copies the same
        // text to the clipboard.
        assertEquals("  1001", dialog.inviteCodeText.getText().toString());
        LessonRoom.waitFor(() -> dialog.reloadButton.getVisibility() == View.VISIBLE);
        // With a real qrcode, the reload button fetches the image. Success shows a bitmap 168 px
        // wide, hides the button and writes the cache file again.
        roomData.addProperty("qrcode", "1001");
        dialog.reloadButton.performClick();
        ImageView qr = dialog.findViewById(R.id.ivQRCode);
        LessonRoom.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 168);
        assertEquals(View.GONE, dialog.reloadButton.getVisibility());
        assertTrue(new File(Md5Utils.getCacheFilePath(LessonRoom.manager().qrCodeUrl)).exists());

        dialog.inviteCodeText.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("  1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The forward button may start either a chooser or a plain send intent, so the shared text
        // is read from whichever one arrived. It must contain the meeting link for lesson 1001.
        dialog.forwardButton.performClick();
        Intent forward = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(forward);
        String shared = forward.getAction().equals(Intent.ACTION_CHOOSER)
                ? ((Intent) forward.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                : forward.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("https://api.school.example/meet/1001"));
    }

    @Test
    public void groupChatOpensAndCountsUnread() throws Exception {
        room = new LessonRoom("9002");
        // A second IM client logs in as 9001 and creates a group with 9002 as a member. The group
        // id is stored as the room's chatId before joining so the room can pick it up.
        EMClient teacherIm = new EMClient();
        teacherIm.login("9001", "", new EMCallBack() {
            @Override public void onSuccess() { }
            @Override public void onError(int code, String error) { }
            @Override public void onProgress(int progress, String status) { }
        });
        EMGroup group = teacherIm.groupManager().createGroup("高一(1)班", "", new String[]{"9002"}, "", new EMGroupOptions());
        BackendServer.data().getAsJsonArray("lesson.rooms").get(0).getAsJsonObject().getAsJsonObject("meetClass")
                .addProperty("chatId", group.getGroupId());
        LesssonOnlineActivitySw activity = room.join("1001");
        // The chat entry starts the course chat screen asynchronously, so the test waits until
        // some activity has been started.
        activity.findViewById(R.id.rl_chat).performClick();
        LessonRoom.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(CourseChatActivity.class.getName(), chat.getComponent().getClassName());
        // The course info passed along carries the group id and class 3001, and the extra marks
        // the chat as opened from a meeting.
        ChatCourseInfo info = chat.getParcelableExtra("chatCourseInfo");
        assertEquals(group.getGroupId(), info.getChatid());
        assertEquals("3001", info.getClassid());
        assertEquals(ChatConstants.FROM_MEETING, chat.getIntExtra(ChatConstants.EXTRA_FROM, 0));

        // A group message from the other client shows the unread badge with a count of 1 after 100
        // ms of looper time.
        EMMessage hello = EMMessage.createTxtSendMessage("上课了", group.getGroupId());
        hello.setChatType(EMMessage.ChatType.GroupChat);
        teacherIm.chatManager().sendMessage(hello);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_unread).getVisibility());
        assertEquals("1", LessonRoom.text(activity, R.id.tv_unread));
    }
}
