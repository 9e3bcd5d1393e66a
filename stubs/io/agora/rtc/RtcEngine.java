// Stand-in for the Agora RTC SDK engine (io.agora.rtc.RtcEngine), in process: engines that joined the same channel
// see each other's joins, leaves, published audio and video, mutes, volumes and stats through their handlers, called
// on the main thread. The devices are plain: setMicrophoneLevel stands in for the microphone's input level and
// setNetworkQuality for the network's quality; the camera preview is a TextureView.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int role = Constants.CLIENT_ROLE_BROADCASTER;
    private boolean videoEnabled, localVideoEnabled = true, audioMuted, pubVideo, pubAudio, previewing;
    private final Set<Integer> mutedRemoteVideo = new HashSet<>();
    private int micLevel;
    private int volumeInterval;
    private VideoCanvas localCanvas;
    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            reportVolumes();
        }
    };

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** The first engine created is the one destroy() ends; a later one (a screen share, another client) lives on. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("invalid app id");
        }
        RtcEngine engine = new RtcEngine(handler);
        if (instance == null) {
            instance = engine;
        }
        return engine;
    }

    /**
     * This stub only makes the first engine leave its channel and forgets it, and later engines
     * stay as they are; Agora's destroy releases the engine and all its resources.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    /**
     * Handler callbacks here always run on the main looper, and reportVolumes already runs there;
     * Agora instead calls IRtcEngineEventHandler from its own worker thread.
     */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private List<RtcEngine> peers() {
        synchronized (CHANNELS) {
            List<RtcEngine> all = channel == null ? null : CHANNELS.get(channel);
            List<RtcEngine> peers = all == null ? new ArrayList<RtcEngine>() : new ArrayList<>(all);
            peers.remove(this);
            return peers;
        }
    }

    public int setChannelProfile(int profile) {
        if (profile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) {
            role = Constants.CLIENT_ROLE_AUDIENCE;
        }
        return 0;
    }

    public int setClientRole(int role) {
        this.role = role;
        publish();
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        publish();
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        publish();
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        publish();
        return 0;
    }

    /**
     * This stub ignores the call, whereas Agora stops receiving every remote user's audio.
     */
    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    /**
     * This stub reads the interval only in joinChannel, so reports start only if this is called
     * before joining; Agora starts or stops them whenever it is called.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = interval;
        return 0;
    }

    /**
     * This setting and the audio profile, beauty and log file calls below are accepted and
     * dropped; Agora applies each one.
     */
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setLogFile(String path) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    /**
     * Nothing is rendered and onFirstRemoteVideoFrame is never called in this stub; Agora draws
     * the uid's video into canvas.view and reports its first frame.
     */
    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    /**
     * This stub only sets a flag when a local canvas exists and opens no camera, whereas Agora
     * shows the camera in the local view.
     */
    public int startPreview() {
        previewing = localCanvas != null;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int switchCamera() {
        return previewing && localVideoEnabled ? 0 : -1;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channel != null) {
            return -17;
        }
        this.uid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        final int me = this.uid;
        List<RtcEngine> peers;
        synchronized (CHANNELS) {
            channel = channelName;
            peers = peers();
            List<RtcEngine> list = CHANNELS.get(channelName);
            if (list == null) {
                CHANNELS.put(channelName, list = new ArrayList<>());
            }
            list.add(this);
        }
        post(() -> handler.onJoinChannelSuccess(channelName, me, 0));
        for (RtcEngine peer : peers) {
            final int other = peer.uid;
            post(() -> handler.onUserJoined(other, 0));
            post(() -> peer.handler.onUserJoined(me, 0));
            if (peer.pubVideo) {
                remoteVideo(other, true, 6);
            }
            if (peer.pubAudio) {
                post(() -> handler.onRemoteAudioStateChanged(other, 2, 6, 0));
            }
        }
        publish();
        reportStats();
        if (volumeInterval > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(volumeTick, volumeInterval);
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final int me = uid;
        List<RtcEngine> peers = peers();
        for (RtcEngine peer : peers) {
            if (pubVideo) {
                peer.remoteVideo(me, false, 7);
            }
            post(() -> peer.handler.onUserOffline(me, 0));
        }
        synchronized (CHANNELS) {
            CHANNELS.get(channel).remove(this);
        }
        new Handler(Looper.getMainLooper()).removeCallbacks(volumeTick);
        channel = null;
        pubVideo = pubAudio = false;
        mutedRemoteVideo.clear();
        for (RtcEngine peer : peers) {
            peer.reportStats();
        }
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        if (muted ? mutedRemoteVideo.add(uid) : mutedRemoteVideo.remove(uid)) {
            for (RtcEngine peer : peers()) {
                if (peer.uid == uid && peer.pubVideo) {
                    final String ch = channel;
                    post(() -> handler.onRemoteVideoStateChanged(uid, muted ? 0 : 2, muted ? 3 : 4, 0));
                    if (!muted) {
                        post(() -> handler.onVideoSubscribeStateChanged(ch, uid, 1, 3, 0));
                    }
                }
            }
        }
        return 0;
    }

    /** Stand-in for the microphone: the input level (0-255) that volume indications report while audio is sent. */
    public void setMicrophoneLevel(int level) {
        micLevel = level;
    }

    /** Stand-in for the network: reports the quality (Agora's 0-6 scale) to this engine and to the channel. */
    public void setNetworkQuality(int txQuality, int rxQuality) {
        final int me = uid;
        post(() -> handler.onNetworkQuality(0, txQuality, rxQuality));
        for (RtcEngine peer : peers()) {
            post(() -> peer.handler.onNetworkQuality(me, txQuality, rxQuality));
        }
    }

    private void publish() {
        boolean video = channel != null && role == Constants.CLIENT_ROLE_BROADCASTER && videoEnabled && localVideoEnabled;
        boolean audio = channel != null && role == Constants.CLIENT_ROLE_BROADCASTER && !audioMuted;
        final int me = uid;
        List<RtcEngine> peers = peers();
        if (video != pubVideo) {
            pubVideo = video;
            for (RtcEngine peer : peers) {
                peer.remoteVideo(me, video, video ? 6 : 5);
            }
        }
        if (audio != pubAudio) {
            pubAudio = audio;
            for (RtcEngine peer : peers) {
                post(() -> peer.handler.onRemoteAudioStateChanged(me, audio ? 2 : 0, audio ? 6 : 5, 0));
            }
        }
    }

    private void remoteVideo(int from, boolean on, int reason) {
        if (mutedRemoteVideo.contains(from)) {
            return;
        }
        final String ch = channel;
        post(() -> handler.onRemoteVideoStateChanged(from, on ? 2 : 0, reason, 0));
        if (on) {
            post(() -> handler.onVideoSubscribeStateChanged(ch, from, 1, 3, 0));
        }
    }

    /**
     * Sent only on join and when a peer leaves, while Agora sends onRtcStats every two seconds in
     * a channel.
     */
    private void reportStats() {
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.users = peers().size() + 1;
        post(() -> handler.onRtcStats(stats));
    }

    private void reportVolumes() {
        if (channel == null) {
            return;
        }
        List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
        int total = 0;
        List<RtcEngine> all = peers();
        all.add(0, this);
        for (RtcEngine engine : all) {
            if (engine.pubAudio && engine.micLevel > 0) {
                IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                info.uid = engine == this ? 0 : engine.uid;
                info.volume = engine.micLevel;
                // totalVolume is the loudest single level in this stub, where Agora reports the
                // volume after mixing.
                total = Math.max(total, engine.micLevel);
                speakers.add(info);
            }
        }
        handler.onAudioVolumeIndication(speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), total);
        new Handler(Looper.getMainLooper()).postDelayed(volumeTick, volumeInterval);
    }
}
