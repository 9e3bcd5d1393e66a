/*
 * Checks AgoraVideoSource's lifecycle. The consumer given to onInitialize stays held through
 * onStart and onStop, and onDispose drops it. The buffer type stays 3 and the capture type 0.
 */
package app.video.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import org.junit.Test;

public class AgoraVideoSourceTest {

    @Test
    public void keepsTheConsumerFromInitializeUntilDispose() {
        AgoraVideoSource source = new AgoraVideoSource();
        IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        };
        assertNull(source.getConsumer());
        source.onInitialize(consumer);
        source.onStart();
        source.onStop();
        assertSame(consumer, source.getConsumer());
        source.onDispose();
        assertNull(source.getConsumer());
        assertEquals(3, source.getBufferType());
        assertEquals(0, source.getCaptureType());
    }
}
