/*
 * Immutable event that carries one affair status code, set once and read through getStatus.
 */
package base.study.mobile.im.event;

/** A course affair (task) changed state: 0 cancelled, 1 in progress, 2 finished. */
public class AffairStatusEvent {
    private final int status;

    public AffairStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
