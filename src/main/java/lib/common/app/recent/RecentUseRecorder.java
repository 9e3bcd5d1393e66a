/*
 * Provides a second singleton of ResourceTracker, so channel feed code records opened resources
 * through this name.
 */
package lib.common.app.recent;

import lib.common.app.tracker.ResourceTracker;

/** ResourceTracker under the name the channel feed uses. */
public class RecentUseRecorder extends ResourceTracker {
    private static final RecentUseRecorder INSTANCE = new RecentUseRecorder();

    public static RecentUseRecorder getInstance() {
        return INSTANCE;
    }
}
