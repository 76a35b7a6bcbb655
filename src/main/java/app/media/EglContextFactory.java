/*
 * Creates and destroys the EGL context for a GLSurfaceView and mirrors the live context into the
 * render thread's eglContext field. The surface factory reads that field to decide whether a
 * context can still be made current.
 */
package app.media;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class EglContextFactory implements GLSurfaceView.EGLContextFactory {
    private VideoPlayer.VideoRenderThread renderer;
    private int clientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;

    EglContextFactory(VideoPlayer.VideoRenderThread thread) {
        renderer = thread;
    }

    @Override
    public final void destroyContext(EGL10 egl10, EGLDisplay egldisplay, EGLContext eglcontext) {
        egl10.eglDestroyContext(egldisplay, eglcontext);
        // Cleared after destruction so surface teardown skips binding a context that no longer
        // exists.
        renderer.eglContext = null;
    }

    @Override
    public final EGLContext createContext(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig) {
        // Attribute list of key, value, terminator: client version 2 requests an OpenGL ES 2
        // context, and EGL_NONE ends the list.
        int ai[] = new int[3];
        ai[0] = clientVersion;
        ai[1] = 2;
        ai[2] = EGL10.EGL_NONE;

        EGLContext eglcontext = egl10.eglCreateContext(egldisplay, eglconfig, EGL10.EGL_NO_CONTEXT, ai);

        renderer.eglContext = eglcontext;
        return eglcontext;
    }

}
