/*
 * Mutable static beauty settings shared by every user of the camera, off by default.
 */
package app.study.mobile.meeting;

import io.agora.rtc.video.BeautyOptions;

/** The beauty filter settings of the lesson camera. */
public class BeautyConfig {
    public static boolean enabled = false;
    public static BeautyOptions options = new BeautyOptions();
}
