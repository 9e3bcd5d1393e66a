// Stand-in for the Agora RTC SDK's frame consumer (io.agora.rtc.mediaio): the SDK hands it to a video source; no member is called here.
package io.agora.rtc.mediaio;

/**
 * No methods here; Agora's consumer takes frames through consumeByteBufferFrame,
 * consumeByteArrayFrame and consumeTextureFrame.
 */
public interface IVideoFrameConsumer {
}
