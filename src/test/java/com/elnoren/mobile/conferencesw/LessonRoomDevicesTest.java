/*
 * Exercises the room's device controls by clicking its views and reading labels, toasts,
 * activation states and recorded backend calls. The tests cover the microphone and camera toggles,
 * the camera switch and speaker routing against headset plug broadcasts. They also cover screen
 * sharing being started, stopped or refused. Each test builds its own LessonRoom and closes it
 * afterwards.
 */
package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.study.mobile.meeting.LessonOnlineCache;

/** Microphone, camera, camera side, speaker or earpiece; screen share. */
@RunWith(RobolectricTestRunner.class)
public class LessonRoomDevicesTest {
    private LessonRoom room;

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void micCameraAndAudioRoute() throws Exception {
        room = new LessonRoom("9002");
        LesssonOnlineActivitySw activity = room.join("1001");
        LessonRoom.Peer teacher = new LessonRoom.Peer("9001", "1001");
        // Opening the mic also tells the channel: the teacher peer records the JSON with op 1 and
        // type audio.
        activity.findViewById(R.id.vg_mic).performClick();
        LessonRoom.idle();
        assertFalse(LessonOnlineCache.getInstance().getLocalUser().containStatus(2));
        assertEquals(activity.getString(R.string.course_online_mute_voice), LessonRoom.text(activity, R.id.tv_mic));
        assertTrue(teacher.received.contains("{\"mediaOperate\":{\"op\":1,\"type\":\"audio\"}}"));

        // Opening the camera goes through a confirmation dialog; closing it further down takes a
        // single click.
        activity.findViewById(R.id.rl_video_bottom).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        LessonRoom.idle();
        assertEquals(activity.getString(R.string.course_online_close_video), LessonRoom.text(activity, R.id.tv_video_bottom));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_camera).getVisibility());
        activity.findViewById(R.id.rl_camera).performClick();
        // The switch toast names the back camera as the target, so the camera starts on the front
        // side.
        assertEquals(activity.getString(R.string.course_online_switch_back_camera), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rl_video_bottom).performClick();
        LessonRoom.idle();
        assertEquals(activity.getString(R.string.course_online_open_video), LessonRoom.text(activity, R.id.tv_video_bottom));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_camera).getVisibility());

        // Routing is read back from the system AudioManager, whose state Robolectric keeps.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // One click leaves the speakerphone off and the icon not activated.
        activity.findViewById(R.id.iv_voice).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(activity.findViewById(R.id.iv_voice).isActivated());
        // A plugged headset (state 1) makes the route button unclickable and unplugging (state 0)
        // restores it; idle() delivers each broadcast to the room.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        LessonRoom.idle();
        assertFalse(activity.findViewById(R.id.iv_voice).isClickable());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        LessonRoom.idle();
        assertTrue(activity.findViewById(R.id.iv_voice).isClickable());
    }

    @Test
    public void screenShareStartsAndStopsWithItsHeartbeat() {
        // Here 9001 is the local user and no peer joins.
        room = new LessonRoom("9001");
        LesssonOnlineActivitySw activity = room.join("1001");
        activity.findViewById(R.id.rl_screen_share).performClick();
        // Sharing starts asynchronously, so the activated state is polled before the label is
        // read.
        LessonRoom.waitFor(() -> activity.findViewById(R.id.tv_screen_share).isActivated());
        assertEquals(activity.getString(R.string.course_online_screen_share_now), LessonRoom.text(activity, R.id.tv_screen_share));
        assertTrue(LessonOnlineCache.isLocalScreenUid(LessonOnlineCache.getInstance().getScreenShareUser().mUid));
        // The backend records a share call with isEnd "0" while sharing and "1" after stopping;
        // both are polled because the calls arrive later.
        LessonRoom.waitFor(() -> LessonRoom.called("/api/v1/meeting/share", "isEnd", "0"));

        activity.findViewById(R.id.rl_screen_share).performClick();
        LessonRoom.waitFor(() -> !activity.findViewById(R.id.tv_screen_share).isActivated());
        assertFalse(LessonOnlineCache.getInstance().isScreenShared());
        LessonRoom.waitFor(() -> LessonRoom.called("/api/v1/meeting/share", "isEnd", "1"));
    }

    @Test
    public void secondSharerIsRefused() throws Exception {
        room = new LessonRoom("9002");
        LesssonOnlineActivitySw activity = room.join("1001");
        // A remote engine with uid SCREEN_UID_BASE + 9005 and muted audio stands for someone
        // already sharing.
        room.remote("1001", LessonOnlineCache.SCREEN_UID_BASE + 9005, 0);
        LessonRoom.waitFor(() -> LessonOnlineCache.getInstance().isScreenShared());
        activity.findViewById(R.id.rl_screen_share).performClick();
        LessonRoom.idle();
        // The refusal toast uses a custom view, so its text is read from the TextView: the
        // sharer's id 9005 followed by the conflict text.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("9005" + activity.getString(R.string.course_online_sharing_conflict), toast.getText().toString());
        assertFalse(activity.findViewById(R.id.tv_screen_share).isActivated());
        // The existing sharer keeps the share after the refusal.
        assertEquals(9005 + LessonOnlineCache.SCREEN_UID_BASE, LessonOnlineCache.getInstance().getScreenShareUser().mUid);
    }
}
