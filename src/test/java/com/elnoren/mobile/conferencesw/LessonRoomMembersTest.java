/*
 * Drives a joined lesson room through Robolectric and checks several features: the member count
 * and online cache as peers join and leave, the elapsed-time label, the speaker list, weak-network
 * toasts and the loading view, the background float view and notification, the periodic stat and
 * talk reports, and granting or revoking assistant rights from the member list. Each test builds a
 * LessonRoom for one user and joins lesson 1001 to get the activity. LessonRoom helpers (waitFor,
 * idle, text, manager) step the main looper and poll for results. tearDown closes the room after
 * every test.
 */
package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.study.mobile.meeting.LessonOnlineCache;
import io.agora.rtc.RtcEngine;

/** Members, count, timer, speakers, network notices; float view and notification; heartbeats, assistants. */
@RunWith(RobolectricTestRunner.class)
public class LessonRoomMembersTest {
    /**
     * Each test assigns this before joining; tearDown calls close on it, so every test must set it
     * first.
     */
    private LessonRoom room;

    @After
    public void tearDown() {
        // Runs after each test even when an assertion fails, releasing the room the test opened.
        room.close();
    }

    @Test
    public void membersTimerSpeakersAndNetworkNotices() throws Exception {
        // Joins as user 9002, so the count starts at one member.
        room = new LessonRoom("9002");
        LesssonOnlineActivitySw activity = room.join("1001");
        String members = activity.getString(R.string.course_online_member);
        // The count label is the member string followed by the count in parentheses, for example
        // members + "(1)". waitFor polls because joining completes asynchronously.
        LessonRoom.waitFor(() -> LessonRoom.text(activity, R.id.tv_member).equals(members + "(1)"));
        // Constructing a Peer joins user 9004 to lesson 1001; the assertions right after show that
        // the count and the cache update without further idling.
        LessonRoom.Peer other = new LessonRoom.Peer("9004", "1001");
        assertEquals(members + "(2)", LessonRoom.text(activity, R.id.tv_member));
        assertTrue(LessonOnlineCache.getInstance().contains(9004));
        // Advancing the main looper clock by two seconds moves the timer label to 00:02, so the
        // timer counts from the join in mm:ss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", LessonRoom.text(activity, R.id.tv_time));

        // Starts a remote audio source for uid 9004 in lesson 1001 at level 120. The returned
        // engine later reports network quality as that peer.
        RtcEngine voice = room.remote("1001", 9004, 120);
        // The expected speaker text is the speaking label followed by the display name held for
        // user 9004 in the test data.
        String speaking = activity.getString(R.string.course_online_speeking) + "赵同学";
        // Runs up to 100 rounds of 360 ms looper time plus a short real sleep, so both posted
        // refreshes and background work can finish before the label matches.
        for (int i = 0; i < 100 && !LessonRoom.text(activity, R.id.tv_speeker_list).equals(speaking); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(360));
            Thread.sleep(20);
        }
        assertEquals(speaking, LessonRoom.text(activity, R.id.tv_speeker_list));

        // A quality of 4 in the first argument, reported by the remote peer's engine, produces the
        // weak-network toast.
        voice.setNetworkQuality(4, 1);
        LessonRoom.idle();
        assertEquals(activity.getString(R.string.course_online_screen_share_on_weak_net), ShadowToast.getTextOfLatestToast());
        LessonOnlineManager manager = LessonRoom.manager();
        // The local engine reporting 4 in the second argument gives the same toast, so either
        // position is enough.
        manager.rtcEngine.setNetworkQuality(1, 4);
        LessonRoom.idle();
        assertEquals(activity.getString(R.string.course_online_screen_share_on_weak_net), ShadowToast.getTextOfLatestToast());
        // A value of 6 in both arguments shows the loading overlay, and 1 in both hides it again.
        manager.rtcEngine.setNetworkQuality(6, 6);
        LessonRoom.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewLoading).getVisibility());
        manager.rtcEngine.setNetworkQuality(1, 1);
        LessonRoom.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.viewLoading).getVisibility());

        // Leaving drops the count back to one and removes 9004 from the cache; both changes are
        // visible immediately.
        other.leave();
        assertEquals(members + "(1)", LessonRoom.text(activity, R.id.tv_member));
        assertFalse(LessonOnlineCache.getInstance().contains(9004));
    }

    @Test
    public void backgroundShowsFloatViewAndNotificationThatReturn() {
        room = new LessonRoom("9002");
        LesssonOnlineActivitySw activity = room.join("1001");
        // Keeps the engine instance so the test can later check that returning reuses it.
        Object engine = LessonRoom.manager().rtcEngine;
        // Pauses and stops the first activity controller so the activity is stopped before the
        // background callback fires.
        room.controllers.get(0).pause().stop();
        LessonOnlineManager manager = LessonRoom.manager();
        // Calls the background callback directly with the stopped activity. This creates the float
        // view and posts a notification.
        manager.activityCallback.onAppBackground(activity);
        assertNotNull(manager.floatView);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent must carry fromPop=true and target the lesson
        // activity, so tapping it reopens the same room.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(back.getBooleanExtra("fromPop", false));
        assertEquals(LesssonOnlineActivitySw.class.getName(), back.getComponent().getClassName());

        // Tapping the float view starts the activity with the same fromPop flag and clears the
        // float view.
        manager.floatView.performClick();
        Intent reopen = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(reopen.getBooleanExtra("fromPop", false));
        assertNull(manager.floatView);

        // Opens a new activity from the reopen intent. After the foreground callback, the engine
        // is the same object, the count is still one, the mic button reads unmute and the
        // notification is gone.
        LesssonOnlineActivitySw again = room.open(reopen);
        manager.activityCallback.onAppForeground(again);
        LessonRoom.idle();
        assertSame(engine, LessonRoom.manager().rtcEngine);
        assertEquals(activity.getString(R.string.course_online_member) + "(1)", LessonRoom.text(again, R.id.tv_member));
        assertEquals(activity.getString(R.string.course_online_unmute_voice), LessonRoom.text(again, R.id.tv_mic));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void heartbeatsAndTeacherList() throws Exception {
        // Joins as 9001, the user who later changes the assistant rights of 9002.
        room = new LessonRoom("9001");
        LesssonOnlineActivitySw activity = room.join("1001");
        LessonOnlineManager manager = LessonRoom.manager();
        // The first stat report after joining carries join=1.
        LessonRoom.waitFor(() -> LessonRoom.called("/api/v1/meeting/stat", "join", "1"));
        // After sixty seconds of looper time, a later stat report carries join=0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        LessonRoom.waitFor(() -> LessonRoom.called("/api/v1/meeting/stat", "join", "0"));

        // Sets the mic level on the local engine before the mic is tapped; ten seconds later a
        // talk report with level 80 is expected.
        manager.rtcEngine.setMicrophoneLevel(80);
        activity.findViewById(R.id.vg_mic).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        LessonRoom.waitFor(() -> LessonRoom.called("/api/v1/meeting/talk", "level", "80"));

        LessonRoom.waitFor(() -> LessonOnlineCache.getTeacherIds().contains("9001"));
        LessonRoom.Peer member = new LessonRoom.Peer("9002", "1001");
        ListView list = room.start(LessonMemberSwActivity.class, null).findViewById(R.id.lv_members);
        // The row for 9002 is found by its index in the cache's user list, which assumes the list
        // view and the cache share the same order.
        int position = LessonOnlineCache.getInstance().getUsers().indexOf(LessonOnlineCache.getInstance().getUser(9002));
        // Clicks that row, then the entry at index 2 of the dialog it opens. The same pair of
        // clicks toggles assistant rights in both rounds.
        list.performItemClick(null, position, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        LessonRoom.waitFor(() -> LessonOnlineCache.getTeacherIds().contains("9002"));
        // The peer receives a setTeacher message with op 1 and the member and operator ids. The
        // backend's assistant data for the first class then includes 9002.
        assertTrue(member.received.contains("{\"setTeacher\":{\"op\":1,\"memberPuid\":\"9002\",\"operator\":\"9001\"}}"));
        assertTrue(BackendServer.data().getAsJsonArray("lesson.classes").get(0).getAsJsonObject()
                .getAsJsonArray("teamAssistantData").toString().contains("9002"));
        // Repeating the same clicks revokes the rights: the id leaves the teacher list, the peer
        // gets op 0, and the backend no longer lists 9002.
        list.performItemClick(null, position, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        LessonRoom.waitFor(() -> !LessonOnlineCache.getTeacherIds().contains("9002"));
        assertTrue(member.received.contains("{\"setTeacher\":{\"op\":0,\"memberPuid\":\"9002\",\"operator\":\"9001\"}}"));
        assertFalse(BackendServer.data().getAsJsonArray("lesson.classes").get(0).getAsJsonObject()
                .getAsJsonArray("teamAssistantData").toString().contains("9002"));
    }
}
