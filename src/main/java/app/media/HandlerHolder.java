package app.media;

import android.os.Handler;
import android.os.Looper;

/**
 * The bundled engine's shared holder: a handler on the main thread (PeriodicRunner posts its ticks
 * there).
 */
final class HandlerHolder {
    static final HandlerHolder instance = new HandlerHolder();

    /**
     * Tied to the main looper, so work posted here runs on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
}
