/*
 * EventBus event carrying one public flag, which the constructor sets.
 */
package app.client.mobile.home.page.event;

/** Posted on the EventBus when the study records changed elsewhere; refresh asks the home page to reload them. */
public class RecordRefreshEvent {
    public boolean refresh;

    public RecordRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
