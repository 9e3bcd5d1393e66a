/*
 * Render target built on a window Surface, a SurfaceTexture, or an offscreen size through
 * BaseRender's create methods. Only the Surface constructor keeps its Surface, so attach, which
 * rebuilds the window surface under a new render context, works only for that case and throws
 * otherwise. releaseSurface frees the render surface, then releases and clears the Surface.
 */
package app.video.surface;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SurfaceRender extends BaseRender {

    public Surface surface;

    public SurfaceRender(RenderContext renderContext, Surface surface) {
        super(renderContext);
        createWindowSurface(surface);
        // The other constructors leave surface null, which attach checks to reject them.
        this.surface = surface;
    }

    public SurfaceRender(RenderContext renderContext, SurfaceTexture surfaceTexture) {
        super(renderContext);
        createTextureSurface(surfaceTexture);
    }

    public SurfaceRender(RenderContext renderContext, int width, int height) {
        super(renderContext);
        createOffscreenSurface(width, height);
    }

    public void attach(RenderContext renderContext) {
        if (surface == null) {
            // This also happens after releaseSurface has cleared the surface.
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        this.renderContext = renderContext;
        createWindowSurface(surface);
    }

    public void releaseSurface() {
        releaseRenderSurface();
        if (surface != null) {
            surface.release();
            // Clearing the field stops a second releaseSurface call from releasing the Surface
            // again.
            surface = null;
        }
    }
}
