// Stand-in for the Agora RTC SDK's beauty filter options (io.agora.rtc.video.BeautyOptions).
package io.agora.rtc.video;

public class BeautyOptions {
    public float lighteningLevel = 0.7F;
    public float smoothnessLevel = 0.5F;
    public float rednessLevel = 0.1F;
}
