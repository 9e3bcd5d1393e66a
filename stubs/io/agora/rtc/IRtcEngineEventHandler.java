// Stand-in for the Agora RTC SDK's event handler (io.agora.rtc.IRtcEngineEventHandler): the callbacks and
// report types the project overrides; the in-process RtcEngine stand-in calls them.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public static class RemoteAudioStats {
        public int uid;
    }

    public static class RemoteVideoStats {
        public int uid, width, height, receivedBitrate, decoderOutputFrameRate, rendererOutputFrameRate,
                frozenRate, packetLossRate, rxStreamType, totalFrozenTime;
    }

    /**
     * RtcStats carries only users here, and the other report types carry only the fields listed;
     * Agora's classes have many more.
     */
    public static class RtcStats {
        public int users;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {}
    public void onActiveSpeaker(int uid) {}
    public void onAudioRouteChanged(int routing) {}
    public void onConnectionStateChanged(int state, int reason) {}
    public void onFirstLocalAudioFrame(int elapsed) {}
    public void onNetworkTypeChanged(int type) {}
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {}
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onRemoteAudioStats(RemoteAudioStats stats) {}
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}
    public void onError(int err) {}
    public void onRemoteVideoStats(RemoteVideoStats stats) {}
    public void onRtcStats(RtcStats stats) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
}
