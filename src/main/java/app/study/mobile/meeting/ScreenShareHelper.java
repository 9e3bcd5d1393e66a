/*
 * Singleton that owns a second RtcEngine used for screen sharing. startShare creates and
 * configures the engine and joins the channel as a broadcaster. stopShare leaves the channel and
 * then either tells the callback or drops the engine itself. While engine is non-null, startShare
 * does nothing, so reset must run before another share.
 */
package app.study.mobile.meeting;

import android.content.Context;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Sends this device's screen into the lesson channel as a second stream (its own uid and token),
 * through a second RTC engine that publishes video only.
 */
public class ScreenShareHelper {
    public interface Callback {
        void onError(int error);

        void onStopped();
    }

    private static ScreenShareHelper instance;
    private Callback callback;
    private RtcEngine engine;

    public static synchronized ScreenShareHelper getInstance() {
        if (instance == null) {
            instance = new ScreenShareHelper();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Forgets the stopped share (the next share brings its own token). */
    public void reset(String token) {
        // Only clears the engine reference, which lets the next startShare create a new engine.
        engine = null;
    }

    public void startShare(Context context, String appId, String token, String channel, int uid, VideoEncoderConfiguration config) {
        // A share that is already running makes this a no-op.
        if (engine != null) {
            return;
        }
        try {
            engine = RtcEngine.create(context, appId, new IRtcEngineEventHandler() {
                @Override
                public void onError(int err) {
                    if (callback != null) {
                        callback.onError(err);
                    }
                }
            });
        } catch (Exception e) {
            // A failure to create the engine is reported as error -1 and leaves engine null, so a
            // later call can try again.
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }
        // The broadcaster role in the live profile is what lets this engine publish into the
        // channel.
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        engine.setVideoEncoderConfiguration(config);
        // Local audio is muted, so this stream sends video only.
        engine.muteLocalAudioStream(true);
        engine.enableVideo();
        // Joins with the caller's token and uid, with empty optional info.
        engine.joinChannel(token, channel, "", uid);
    }

    public void stopShare(Context context) {
        if (engine == null) {
            return;
        }
        engine.leaveChannel();
        // With a callback set, the engine reference stays until reset is called; without one it is
        // cleared here.
        if (callback != null) {
            callback.onStopped();
        } else {
            reset(null);
        }
    }
}
