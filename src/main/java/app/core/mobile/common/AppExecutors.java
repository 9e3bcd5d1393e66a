/*
 * Shares one cached thread pool app-wide: threads are made on demand, and idle ones are reused or
 * reclaimed.
 */
package app.core.mobile.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The app's background thread pool. */
public class AppExecutors {
    private static final Executor DEFAULT = Executors.newCachedThreadPool();

    public static Executor getDefault() {
        return DEFAULT;
    }
}
