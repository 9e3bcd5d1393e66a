/*
 * Drives the student side of the room. Each test signs in user 9002, joins channel 1001 and adds a
 * second signalling client as 9001 that sends the teacher's text and JSON commands. It then checks
 * the dialogs shown, the cached user statuses and whether the activity finishes. Peer's send
 * methods idle the main looper, so each assertion sees the room's reaction at once.
 */
package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.study.mobile.clazz.cache.ClazzCache;
import app.study.mobile.meeting.LessonOnlineCache;

/** The teacher's commands through the signalling channel, played by a second client. */
@RunWith(RobolectricTestRunner.class)
public class LessonRoomCommandsTest {
    private LessonRoom room;
    private LesssonOnlineActivitySw activity;
    private LessonRoom.Peer teacher;

    /**
     * Closes activities, engines and peers so the next test starts from empty singletons.
     */
    @After
    public void tearDown() {
        room.close();
    }

    private void joinAsStudent() throws Exception {
        room = new LessonRoom("9002");
        activity = room.join("1001");
        teacher = new LessonRoom.Peer("9001", "1001");
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.core_dialog_message)).getText().toString();
    }

    private static UserStatusData me() {
        return LessonOnlineCache.getInstance().getLocalUser();
    }

    @Test
    public void muteUnmuteVideoAndAssistantCommands() throws Exception {
        joinAsStudent();
        // Turning the microphone on asks first: the dialog text starts with the sender id 9001,
        // and status 2 is cleared only after the positive button.
        teacher.toPeer(9002, "unmuteAudioPeer");
        CustomerDialog ask = (CustomerDialog) ShadowDialog.getLatestDialog();
        assertEquals("9001" + activity.getString(R.string.course_online_teacher_open_voice_tip), message(ask));
        ask.getPositiveButton().performClick();
        assertFalse(me().containStatus(2));

        // Muting needs no answer: status 2 is set right away and a notice is shown.
        teacher.toPeer(9002, "muteAudioPeer");
        assertEquals(activity.getString(R.string.course_online_voice_been_muted), message(ShadowDialog.getLatestDialog()));
        assertTrue(me().containStatus(2));

        teacher.toPeer(9002, "unmuteVideoPeer");
        ((CustomerDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertFalse(me().containStatus(1));
        teacher.toPeer(9002, "muteVideoPeer");
        assertTrue(me().containStatus(1));

        // The user's own mic button clears status 2 again, so the channel-wide mute that follows
        // has something to change.
        activity.findViewById(R.id.vg_mic).performClick();
        assertFalse(me().containStatus(2));
        // Reset so getLatestDialog returns the dialog from muteAudioAll and not an earlier one.
        ShadowDialog.reset();
        teacher.toChannel("muteAudioAll");
        assertTrue(me().containStatus(2));
        assertEquals(activity.getString(R.string.course_online_voice_been_muted), message(ShadowDialog.getLatestDialog()));

        UserStatusData teacherData = LessonOnlineCache.getInstance().getUser(9001);
        // JSON channel messages update the sender's cached entry, not the local user: op 1 with
        // type video clears status 1 on 9001.
        teacher.toChannel("{\"mediaOperate\":{\"op\":1,\"type\":\"video\"}}");
        assertFalse(teacherData.containStatus(1));
        // videoStatus 0 and audioStatus 1 set status 1 and clear status 2 on the teacher's entry.
        teacher.toPeer(9002, "{\"userDevStatus\":{\"videoStatus\":0,\"audioStatus\":1}}");
        assertTrue(teacherData.containStatus(1));
        assertFalse(teacherData.containStatus(2));

        teacher.toChannel("{\"setTeacher\":{\"op\":1,\"memberPuid\":\"9002\",\"operator\":\"9001\"}}");
        assertEquals("9001" + activity.getString(R.string.course_online_has_been_set_assistant), message(ShadowDialog.getLatestDialog()));
        // The role change and the class cache entry "3001" arrive later, so they are polled rather
        // than asserted at once.
        LessonRoom.waitFor(() -> me().getRole() == 1 && ClazzCache.getInstance(activity).get("3001") != null);
        assertTrue(activity.findViewById(R.id.tv_tile).isActivated());
    }

    @Test
    public void kickClosesTheRoom() throws Exception {
        joinAsStudent();
        // another student can neither remove the user nor end the lesson
        LessonRoom.Peer student = new LessonRoom.Peer("9004", "1001");
        // Reset so a null latest dialog proves neither command raised one.
        ShadowDialog.reset();
        student.toPeer(9002, "kickPeer");
        student.toChannel("master_endMeeting");
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        teacher.toPeer(9002, "kickPeer");
        Dialog removed = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.course_online_has_been_removed_from_class), message(removed));
        ((CustomerDialog) removed).getPositiveButton().performClick();
        // Runs the work posted by the button before checking that the activity is finishing.
        LessonRoom.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endOfLessonCountsDownAndCloses() throws Exception {
        joinAsStudent();
        teacher.toChannel("master_endMeeting");
        CustomerCountDownDialog ended = (CustomerCountDownDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ended);
        assertEquals(activity.getString(R.string.course_online_has_finished), ended.getMessageView().getText().toString());
        assertFalse(activity.isFinishing());
        // Advancing the main looper clock by three seconds runs the countdown to its end; before
        // that the room stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ended.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginOnAnotherDeviceClosesTheRoom() throws Exception {
        joinAsStudent();
        // A second login under the local user's own id 9002 produces the device-conflict dialog,
        // and dismissing it is enough to finish the room.
        new LessonRoom.Peer("9002", "1001");
        Dialog conflict = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.course_online_devices_conflict_tip), message(conflict));
        conflict.dismiss();
        LessonRoom.idle();
        assertTrue(activity.isFinishing());
    }
}
