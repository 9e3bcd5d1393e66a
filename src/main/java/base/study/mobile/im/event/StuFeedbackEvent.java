/*
 * Immutable event naming the chat, the activity and the new feedback status; receivers compare
 * chatId and activeId to find the matching chat and activity before applying the status.
 */
package base.study.mobile.im.event;

/** Student feedback of a course activity was switched on (status 1) or off in a group chat. */
public class StuFeedbackEvent {
    private final String chatId;
    private final String activeId;
    private final int status;

    public StuFeedbackEvent(String chatId, String activeId, int status) {
        this.chatId = chatId;
        this.activeId = activeId;
        this.status = status;
    }

    public String getChatId() {
        return chatId;
    }

    public String getActiveId() {
        return activeId;
    }

    public int getStatus() {
        return status;
    }
}
