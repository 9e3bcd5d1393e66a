package app.client.mobile.home.event;

/** Posted on the EventBus when the app's settings change; the home page reloads its config. */
public class ConfigUpdateEvent {
}
