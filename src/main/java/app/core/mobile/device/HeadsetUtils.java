/*
 * Answers headset presence by delegating straight to HeadsetMonitor, adding no state.
 */
package app.core.mobile.device;

import app.study.mobile.audio.HeadsetMonitor;

/** Whether a headset is plugged in (see HeadsetMonitor). */
public class HeadsetUtils {
    public static boolean isHeadsetOn() {
        return HeadsetMonitor.isHeadsetOn();
    }
}
