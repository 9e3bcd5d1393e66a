package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.study.mobile.meeting.LessonOnlineCache;
import backend.BackendServer;

/** Job 12: the statistics and talk heartbeats at their intervals; adding and removing an assistant. */
@RunWith(RobolectricTestRunner.class)
public class LessonRoomHeartbeatTest {
    private LessonRoom room;

    @After
    public void tearDown() {
        room.close();
    }

    private static boolean called(String path, String key, String value) {
        for (JsonElement e : BackendServer.data().getAsJsonArray("lesson.calls")) {
            JsonObject call = e.getAsJsonObject();
            if (call.get("path").getAsString().equals(path) && call.has(key) && call.get(key).getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void heartbeatsAndTeacherList() throws Exception {
        room = new LessonRoom("9001");
        LesssonOnlineActivitySw activity = room.join("1001");
        LessonOnlineManager manager = LessonRoom.manager();
        LessonRoom.waitFor(() -> called("/api/v1/meeting/stat", "join", "1"));
        idleFor(60);
        LessonRoom.waitFor(() -> called("/api/v1/meeting/stat", "join", "0"));

        manager.rtcEngine.setMicrophoneLevel(80);
        activity.findViewById(R.id.vg_mic).performClick();
        idleFor(10);
        LessonRoom.waitFor(() -> called("/api/v1/meeting/talk", "level", "80"));

        LessonRoom.waitFor(() -> LessonOnlineCache.getTeacherIds().contains("9001"));
        LessonRoom.Peer member = new LessonRoom.Peer("9002", "1001");
        manager.setTeacher("9002", true);
        LessonRoom.waitFor(() -> LessonOnlineCache.getTeacherIds().contains("9002"));
        assertTrue(member.received.contains("{\"setTeacher\":{\"op\":1,\"memberPuid\":\"9002\",\"operator\":\"9001\"}}"));
        assertTrue(BackendServer.data().getAsJsonArray("lesson.classes").get(0).getAsJsonObject()
                .getAsJsonArray("teamAssistantData").toString().contains("9002"));
        manager.setTeacher("9002", false);
        LessonRoom.waitFor(() -> !LessonOnlineCache.getTeacherIds().contains("9002"));
        assertTrue(member.received.contains("{\"setTeacher\":{\"op\":0,\"memberPuid\":\"9002\",\"operator\":\"9001\"}}"));
        assertFalse(BackendServer.data().getAsJsonArray("lesson.classes").get(0).getAsJsonObject()
                .getAsJsonArray("teamAssistantData").toString().contains("9002"));
    }
}
