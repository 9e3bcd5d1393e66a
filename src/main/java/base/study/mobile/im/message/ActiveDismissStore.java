/*
 * A process-wide, thread-safe set of group ids held only in memory; iterating it needs a
 * synchronized block on the set.
 */
package base.study.mobile.im.message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Groups whose unfinished-activities banner the user closed (for this run of the app). */
public class ActiveDismissStore {
    public static final Set<String> dismissedGroupIds = Collections.synchronizedSet(new HashSet<String>());
}
