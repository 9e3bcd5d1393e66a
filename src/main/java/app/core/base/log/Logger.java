/*
 * Thin wrapper over android.util.Log. log without a tag uses the fixed app tag, and log and debug
 * with a tag both write at debug level.
 */
package app.core.base.log;

import android.util.Log;

/** Logging through android.util.Log. */
public final class Logger {
    private static final String TAG = "elnoren";

    private Logger() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
