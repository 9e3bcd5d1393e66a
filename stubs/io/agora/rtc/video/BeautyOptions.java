// Stand-in for the Agora RTC SDK's beauty filter options (io.agora.rtc.video.BeautyOptions): handed to the engine only.
package io.agora.rtc.video;

/**
 * Empty here; Agora's BeautyOptions holds lightening, contrast, smoothness and redness levels.
 */
public class BeautyOptions {
}
