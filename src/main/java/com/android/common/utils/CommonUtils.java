/*
 * One static timestamp is shared by every caller, so a tap anywhere counts against all buttons.
 */
package com.android.common.utils;

import android.os.SystemClock;

/** Guards against repeated taps: true when the previous tap was less than the interval ago. */
public final class CommonUtils {
    private static long lastClick;

    private CommonUtils() {
    }

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // A rejected tap leaves lastClick alone: after a tap accepted at 1000 ms, taps at 1300 and
        // 1600 give true, then false.
        if (lastClick != 0 && now - lastClick < intervalMs) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
