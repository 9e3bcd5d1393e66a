// Stand-in for the Agora RTM SDK's channel listener (io.agora.rtm.RtmChannelListener).
package io.agora.rtm;

import java.util.List;

/**
 * Callbacks for channel member counts, joins, leaves, attributes and messages.
 */
public interface RtmChannelListener {
    void onMemberCountUpdated(int count);

    void onAttributesUpdated(List<RtmChannelAttribute> attributes);

    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember);

    void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);
}
