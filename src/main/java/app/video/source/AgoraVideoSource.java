/*
 * Agora video source that keeps the frame consumer passed at initialization and exposes it through
 * getConsumer so other code can push frames. Start always succeeds and stop does nothing.
 * onDispose clears the consumer, so getConsumer returns null before initialization and after
 * disposal.
 */
package app.video.source;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;

public class AgoraVideoSource implements IVideoSource {

    public IVideoFrameConsumer consumer;

    public IVideoFrameConsumer getConsumer() {
        return consumer;
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        this.consumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        return true;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDispose() {
        this.consumer = null;
    }

    @Override
    public int getBufferType() {
        return 3;
    }

    @Override
    public int getCaptureType() {
        return 0;
    }

    @Override
    public int getContentHint() {
        return 0;
    }
}
