/*
 * Checks which SurfaceRender kinds may move to another RenderContext. One built on a window
 * Surface can attach, which replaces its context, until releaseSurface invalidates and drops the
 * Surface. Texture-backed and size-only offscreen renders refuse from the start.
 */
package app.video.surface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurfaceRenderTest {

    @Test
    public void aWindowRenderAttachesToANewContextUntilReleased() {
        Surface surface = new Surface(new SurfaceTexture(1));
        SurfaceRender render = new SurfaceRender(new RenderContext(), surface);
        RenderContext other = new RenderContext();
        render.attach(other);
        assertSame(other, render.renderContext);
        render.releaseSurface();
        assertFalse(surface.isValid());
        assertNull(render.surface);
        assertAttachThrows(render);
    }

    @Test
    public void textureAndOffscreenRendersCannotAttach() {
        assertAttachThrows(new SurfaceRender(new RenderContext(), new SurfaceTexture(2)));
        assertAttachThrows(new SurfaceRender(new RenderContext(), 16, 16));
    }

    /**
     * fail raises an AssertionError, not a RuntimeException, so the catch does not swallow a
     * missing throw.
     */
    private static void assertAttachThrows(SurfaceRender render) {
        try {
            render.attach(new RenderContext());
            fail("attach should throw");
        } catch (RuntimeException expected) {
        }
    }
}
