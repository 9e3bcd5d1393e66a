// Stand-in for the Agora RTM SDK's message type (io.agora.rtm.RtmMessage): a text message.
package io.agora.rtm;

/**
 * Only the text is modelled; the SDK message also exposes its type and raw content.
 */
public abstract class RtmMessage {
    public abstract String getText();

    public abstract void setText(String text);
}
