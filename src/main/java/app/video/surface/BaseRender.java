/*
 * Holds one EGL surface built from the display and config of a RenderContext; subclasses create it
 * through one of the create methods and release it when done. Every create call overwrites
 * eglSurface, so the surface already held has to be released first or it is never destroyed.
 */
package app.video.surface;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;

/** An EGL surface of a {@link RenderContext}: a window, a texture window or an offscreen pbuffer. */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BaseRender {

    protected RenderContext renderContext;
    protected EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public BaseRender(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    protected void createWindowSurface(Surface surface) {
        createWindow(surface);
    }

    protected void createTextureSurface(SurfaceTexture surfaceTexture) {
        createWindow(surfaceTexture);
    }

    /**
     * eglCreateWindowSurface accepts either a Surface or a SurfaceTexture as the native window;
     * the attribute list holds only the EGL_NONE terminator.
     */
    private void createWindow(Object window) {
        int[] attributes = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(renderContext.eglDisplay, renderContext.eglConfig, window, attributes, 0);
    }

    protected void createOffscreenSurface(int width, int height) {
        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreatePbufferSurface(renderContext.eglDisplay, renderContext.eglConfig, attributes, 0);
    }

    protected void releaseRenderSurface() {
        EGL14.eglDestroySurface(renderContext.eglDisplay, eglSurface);
        // Resetting to EGL_NO_SURFACE marks that no surface is held.
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
