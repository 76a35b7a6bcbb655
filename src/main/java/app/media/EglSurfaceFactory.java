/*
 * Creates and tears down the EGL window surface for the video render thread. On teardown, if a
 * context is still live, it binds that context to the dying surface so the native filter's GL
 * resources are freed on it. It then marks the renderer as neither rendering nor surface-ready,
 * unbinds, and destroys the surface.
 */
package app.media;

import android.opengl.GLSurfaceView;

import com.lanratec.movie.filter.Filter;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class EglSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {

    private VideoPlayer.VideoRenderThread videoThread;

    EglSurfaceFactory(VideoPlayer.VideoRenderThread videoRenderer) {
        videoThread = videoRenderer;
    }

    @Override
    public final void destroySurface(EGL10 egl10, EGLDisplay egldisplay,
                                     EGLSurface eglsurface) {
        if (videoThread.eglContext != null) {
            egl10.eglMakeCurrent(egldisplay, eglsurface, eglsurface,
                    videoThread.eglContext);
            // When releasePending is set, the filter teardown and flag resets are skipped; only
            // the bind, unbind and surface destruction run.
            if (!videoThread.renderer.releasePending) {
                // Held under glLock so the filter destroy and the two flag changes do not
                // interleave with other code holding that lock.
                synchronized (videoThread.glLock) {
                    Filter.destroyGLFilter(videoThread.filter.handle);
                    videoThread.renderer.rendering = false;
                    videoThread.renderer.surfaceReady = false;
                }
            }
            egl10.eglMakeCurrent(egldisplay, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        }
        egl10.eglDestroySurface(egldisplay, eglsurface);
    }

    @Override
    public final EGLSurface createWindowSurface(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig, Object obj) {
        EGLSurface eglsurface = null;

        // An IllegalArgumentException from surface creation is printed and null is returned rather
        // than propagated.
        try {
            eglsurface = egl10.eglCreateWindowSurface(egldisplay, eglconfig, obj, null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return eglsurface;
    }

}
