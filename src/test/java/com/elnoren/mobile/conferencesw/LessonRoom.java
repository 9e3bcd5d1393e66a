package com.elnoren.mobile.conferencesw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.study.mobile.meeting.LessonOnlineCache;
import app.study.mobile.meeting.TextRtmMessage;
import backend.BackendServer;
import io.agora.rtc.*;
import io.agora.rtm.*;

/** Test scaffolding: the backend, the signed-in user, the room started as Android starts it, another user of the room. */
class LessonRoom {
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    final List<ActivityController<?>> controllers = new ArrayList<>();
    final List<RtcEngine> remotes = new ArrayList<>();

    /** Backend in its file state, the user signed in, permissions granted. */
    LessonRoom(String puid) {
        BackendServer.start();
        BackendServer.reset();
        AccountManager.getInstance().login(new Account(puid, puid, "u" + puid));
        LessonOnlineCache.getInstance().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    static Intent intent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LesssonOnlineActivitySw.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    LesssonOnlineActivitySw open(Intent intent) {
        ActivityController<LesssonOnlineActivitySw> c = Robolectric.buildActivity(LesssonOnlineActivitySw.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Opens the room the backend knows under that channel and waits until this user is in it. */
    LesssonOnlineActivitySw join(String channel) {
        LesssonOnlineActivitySw activity = open(intent("channel", channel));
        waitFor(() -> manager() != null && manager().rtcEngine != null && manager().meetingCode != null
                && LessonOnlineCache.getInstance().getLocalUser() != null);
        return activity;
    }

    /** Another device in the RTC channel sending video (and audio at the given microphone level). */
    RtcEngine remote(String channel, int uid, int micLevel) throws Exception {
        RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "app-lesson", new IRtcEngineEventHandler() {
        });
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        engine.setMicrophoneLevel(micLevel);
        engine.muteLocalAudioStream(micLevel == 0);
        engine.enableVideo();
        engine.joinChannel(null, channel, "", uid);
        remotes.add(engine);
        idle();
        return engine;
    }

    static LessonOnlineManager manager() {
        return LessonOnlineManager.instance;
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the backend recorded a call of the path with that parameter value. */
    static boolean called(String path, String key, String value) {
        for (com.google.gson.JsonElement e : BackendServer.data().getAsJsonArray("lesson.calls")) {
            com.google.gson.JsonObject call = e.getAsJsonObject();
            if (call.get("path").getAsString().equals(path) && call.has(key) && call.get(key).getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Ends everything this test started, so the next one starts from nothing. */
    void close() {
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        LessonOnlineManager m = manager();
        if (m != null) {
            m.leaveChannelQuietly();
            if (m.rtmClient != null) {
                m.rtmClient.release();
            }
            LessonOnlineManager.instance = null;
        }
        RtcEngine.destroy();
        for (Peer peer : Peer.ALL) {
            peer.client.logout(null);
        }
        Peer.ALL.clear();
        for (RtcEngine remote : remotes) {
            remote.leaveChannel();
        }
        idle();
    }

    /** Another user of the lesson (the teacher, a member) with its own signalling client; it records what it gets. */
    static class Peer implements RtmClientListener, RtmChannelListener {
        static final List<Peer> ALL = new ArrayList<>();
        final List<String> received = new ArrayList<>();
        final RtmClient client;
        RtmChannel channel;

        Peer(String uid, String channelId) throws Exception {
            client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app-lesson", this);
            client.login("", uid, ignore());
            idle();
            channel = client.createChannel(channelId, this);
            channel.join(ignore());
            idle();
            ALL.add(this);
        }

        private static <T> ResultCallback<T> ignore() {
            return new ResultCallback<T>() {
                @Override public void onSuccess(T result) { }
                @Override public void onFailure(ErrorInfo errorInfo) { }
            };
        }

        void toChannel(String text) {
            TextRtmMessage m = new TextRtmMessage();
            m.setText(text);
            channel.sendMessage(m, null, null);
            idle();
        }

        void toPeer(int uid, String text) {
            TextRtmMessage m = new TextRtmMessage();
            m.setText(text);
            client.sendMessageToPeer("" + uid, m, null, null);
            idle();
        }

        void leave() {
            client.logout(null);
            idle();
        }

        @Override public void onMessageReceived(RtmMessage message, String peerId) { received.add(message.getText()); }
        @Override public void onMessageReceived(RtmMessage message, RtmChannelMember from) { received.add(message.getText()); }
        @Override public void onConnectionStateChanged(int state, int reason) { }
        @Override public void onImageMessageReceivedFromPeer(RtmImageMessage m, String p) { }
        @Override public void onFileMessageReceivedFromPeer(RtmFileMessage m, String p) { }
        @Override public void onMediaUploadingProgress(RtmMediaOperationProgress p, long id) { }
        @Override public void onMediaDownloadingProgress(RtmMediaOperationProgress p, long id) { }
        @Override public void onTokenExpired() { }
        @Override public void onPeersOnlineStatusChanged(Map<String, Integer> map) { }
        @Override public void onMemberCountUpdated(int count) { }
        @Override public void onAttributesUpdated(List<RtmChannelAttribute> list) { }
        @Override public void onImageMessageReceived(RtmImageMessage m, RtmChannelMember from) { }
        @Override public void onFileMessageReceived(RtmFileMessage m, RtmChannelMember from) { }
        @Override public void onMemberJoined(RtmChannelMember member) { }
        @Override public void onMemberLeft(RtmChannelMember member) { }
    }
}
