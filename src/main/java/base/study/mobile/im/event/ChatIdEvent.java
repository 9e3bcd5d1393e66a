/*
 * Immutable event carrying one chat id string, set at construction and never changed.
 */
package base.study.mobile.im.event;

/** The chat id of the online lesson whose chat is open. */
public class ChatIdEvent {
    private final String chatId;

    public ChatIdEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
