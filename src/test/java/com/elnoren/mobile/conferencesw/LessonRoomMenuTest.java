package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 7 and 8: more menu, settings page, member list; leaving, ending, going to the float window. */
@RunWith(RobolectricTestRunner.class)
public class LessonRoomMenuTest {
    private LessonRoom room;

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void moreMenuSettingsAndMembers() {
        room = new LessonRoom("9001");
        LesssonOnlineActivitySw activity = room.join("1001");
        activity.findViewById(R.id.rl_more).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_more).getVisibility());
        activity.findViewById(R.id.rl_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_more).getVisibility());

        activity.findViewById(R.id.rl_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingWebViewActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("https://meeting.example/app/meetSet/index?uuid=room-1001",
                ((WebViewerParams) settings.getSerializableExtra("webViewerParams")).getUrl());

        activity.findViewById(R.id.rl_member).performClick();
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, members.getIntExtra("currentPage", 0));
        Activity list = Robolectric.buildActivity(LessonMemberSwActivity.class, members).setup().get();
        ListView listView = list.findViewById(R.id.lv_members);
        assertEquals(1, listView.getAdapter().getCount());
        assertTrue(listView.getAdapter().getItem(0).toString().startsWith("9001"));
    }

    @Test
    public void memberLeavesAfterConfirming() {
        room = new LessonRoom("9002");
        LesssonOnlineActivitySw activity = room.join("1001");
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
        activity.findViewById(R.id.tv_right).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_end_meeting).performClick();
        LessonRoom.idle();
        assertTrue(activity.isFinishing());
        assertTrue(member.received.contains("master_endMeeting"));
        LessonRoom.waitFor(() -> {
            for (JsonElement call : BackendServer.data().getAsJsonArray("lesson.calls")) {
                if (call.getAsJsonObject().get("path").getAsString().equals("/api/v1/meeting/state")) {
                    return call.getAsJsonObject().get("status").getAsString().equals("0");
                }
            }
            return false;
        });
    }

    @Test
    public void backLeavesAFloatWindowWhenOverlaysAreAllowed() {
        room = new LessonRoom("9002");
        LesssonOnlineActivitySw activity = room.join("1001");
        activity.onBackPressed();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.alert_window_permission_denied), ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNotNull(LessonRoom.manager().floatView);
        assertNotNull(LessonRoom.manager().rtcEngine);
    }
}
