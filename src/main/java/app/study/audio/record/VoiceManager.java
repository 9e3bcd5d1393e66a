/*
 * Tracks the single current voice recording as a static instance guarded by the class lock.
 * startRecording replaces it with a new recording state; stopRecording only clears the state, so
 * getInstance still returns the finished recording while getRecordingCid returns null.
 */
package app.study.audio.record;

/**
 * 录音状态：正在录制的语音附件 cid 与录音状态（1 为录音中）。录音界面在开始、结束录音时更新它。
 */
public class VoiceManager {
    public static final int STATE_RECORDING = 1;

    private static VoiceManager instance;

    private final String recordingCid;
    private int state;

    private VoiceManager(String recordingCid) {
        this.recordingCid = recordingCid;
        this.state = STATE_RECORDING;
    }

    /** 当前录音，没有录过音时为 null。 */
    public static synchronized VoiceManager getInstance() {
        return instance;
    }

    public static synchronized String getRecordingCid() {
        // Null both before any recording has started and after stopRecording.
        return instance != null && instance.state == STATE_RECORDING ? instance.recordingCid : null;
    }

    public static synchronized void startRecording(String cid) {
        instance = new VoiceManager(cid);
    }

    public static synchronized void stopRecording() {
        if (instance != null) {
            instance.state = 0;
        }
    }

    public int getState() {
        return state;
    }
}
