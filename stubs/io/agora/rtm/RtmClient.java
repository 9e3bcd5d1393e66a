// Stand-in for the Agora RTM SDK client (io.agora.rtm.RtmClient), in process: logged-in users and channels live in
// one process-wide registry, so a second client in the same process can act as another user (a teacher sending
// commands, a member joining). A second login under the same user id takes over and aborts the first one
// (state ABORTED, reason REMOTE_LOGIN). Callbacks run on the main thread.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class RtmClient {
    static final Map<String, RtmClient> ONLINE = new HashMap<>();

    final RtmClientListener listener;
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("invalid app id");
        }
        return new RtmClient(listener);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Always returns 0 and writes no log, unlike the SDK, which sends its log output to the given
     * path.
     */
    public int setLogFile(String path) {
        return 0;
    }

    /**
     * The token is never checked, so any value logs in, unlike the SDK, which authenticates with
     * it.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId == null || userId.isEmpty() || this.userId != null) {
            post(() -> callback.onFailure(new ErrorInfo()));
            return;
        }
        RtmClient previous;
        synchronized (ONLINE) {
            previous = ONLINE.put(userId, this);
            this.userId = userId;
        }
        if (previous != null) {
            previous.userId = null;
            RtmChannel.leaveAll(previous);
            post(() -> previous.listener.onConnectionStateChanged(5, 8));
        }
        post(() -> callback.onSuccess(null));
    }

    public void logout(ResultCallback<Void> callback) {
        RtmChannel.leaveAll(this);
        synchronized (ONLINE) {
            if (userId != null && ONLINE.get(userId) == this) {
                ONLINE.remove(userId);
            }
            userId = null;
        }
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }

    public void release() {
        if (userId != null) {
            logout(null);
        }
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    /**
     * The options are ignored, so a message to a user who is not logged in fails at once rather
     * than being stored for later delivery.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        RtmClient peer;
        synchronized (ONLINE) {
            peer = userId == null ? null : ONLINE.get(peerId);
        }
        final String from = userId;
        if (peer == null) {
            if (callback != null) {
                post(() -> callback.onFailure(new ErrorInfo()));
            }
            return;
        }
        post(() -> peer.listener.onMessageReceived(message, from));
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }
}
