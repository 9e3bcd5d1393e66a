package app.core.mobile.live.event;

/** Posted on EventBus when the chat lists should reload. */
public class ChatRefreshEvent {
}
