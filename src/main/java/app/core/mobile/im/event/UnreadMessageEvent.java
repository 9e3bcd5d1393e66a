/*
 * Immutable event carrying a conversation id; ImHelper posts one on EventBus for every message
 * received.
 */
package app.core.mobile.im.event;

/** A conversation got a message the user hasn't read yet. */
public class UnreadMessageEvent {
    private final String conversationId;

    public UnreadMessageEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
