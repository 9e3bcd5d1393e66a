// Stand-in for the Agora RTM SDK channel (io.agora.rtm.RtmChannel), in process: joins, leaves, member lists, member
// counts and channel messages reach the listeners of the other clients in the same channel (see RtmClient).
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmChannel {
    private static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();

    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private String memberId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    private List<RtmChannel> others() {
        synchronized (CHANNELS) {
            List<RtmChannel> list = CHANNELS.get(channelId);
            List<RtmChannel> others = list == null ? new ArrayList<RtmChannel>() : new ArrayList<>(list);
            others.remove(this);
            return others;
        }
    }

    private void notifyCount() {
        List<RtmChannel> all = others();
        if (memberId != null) {
            all.add(this);
        }
        final int count = all.size();
        for (RtmChannel channel : all) {
            RtmClient.post(() -> channel.listener.onMemberCountUpdated(count));
        }
    }

    public void join(ResultCallback<Void> callback) {
        if (client.userId == null || memberId != null) {
            RtmClient.post(() -> callback.onFailure(new ErrorInfo()));
            return;
        }
        memberId = client.userId;
        synchronized (CHANNELS) {
            List<RtmChannel> list = CHANNELS.get(channelId);
            if (list == null) {
                CHANNELS.put(channelId, list = new ArrayList<>());
            }
            list.add(this);
        }
        final RtmChannelMember me = new RtmChannelMember(memberId, channelId);
        RtmClient.post(() -> callback.onSuccess(null));
        for (RtmChannel channel : others()) {
            RtmClient.post(() -> channel.listener.onMemberJoined(me));
        }
        notifyCount();
    }

    public void leave(ResultCallback<Void> callback) {
        if (memberId != null) {
            final RtmChannelMember me = new RtmChannelMember(memberId, channelId);
            synchronized (CHANNELS) {
                CHANNELS.get(channelId).remove(this);
            }
            memberId = null;
            for (RtmChannel channel : others()) {
                RtmClient.post(() -> channel.listener.onMemberLeft(me));
            }
            notifyCount();
        }
        if (callback != null) {
            RtmClient.post(() -> callback.onSuccess(null));
        }
    }

    /**
     * Only leaves the channel and keeps the object usable for a later join, unlike the SDK, where
     * release frees the channel instance.
     */
    public void release() {
        leave(null);
    }

    static void leaveAll(RtmClient client) {
        List<RtmChannel> joined = new ArrayList<>();
        synchronized (CHANNELS) {
            for (List<RtmChannel> list : CHANNELS.values()) {
                for (RtmChannel channel : list) {
                    if (channel.client == client) {
                        joined.add(channel);
                    }
                }
            }
        }
        for (RtmChannel channel : joined) {
            channel.leave(null);
        }
    }

    /**
     * The options are ignored, so nothing is stored for offline or historical delivery.
     */
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        if (memberId == null) {
            if (callback != null) {
                RtmClient.post(() -> callback.onFailure(new ErrorInfo()));
            }
            return;
        }
        final RtmChannelMember from = new RtmChannelMember(memberId, channelId);
        for (RtmChannel channel : others()) {
            RtmClient.post(() -> channel.listener.onMessageReceived(message, from));
        }
        if (callback != null) {
            RtmClient.post(() -> callback.onSuccess(null));
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        final List<RtmChannelMember> members = new ArrayList<>();
        synchronized (CHANNELS) {
            List<RtmChannel> list = CHANNELS.get(channelId);
            if (list != null) {
                for (RtmChannel channel : list) {
                    members.add(new RtmChannelMember(channel.memberId, channelId));
                }
            }
        }
        if (memberId == null) {
            RtmClient.post(() -> callback.onFailure(new ErrorInfo()));
        } else {
            RtmClient.post(() -> callback.onSuccess(members));
        }
    }
}
