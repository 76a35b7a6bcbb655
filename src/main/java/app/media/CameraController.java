package app.media;

import android.hardware.Camera;
import android.util.Log;

/**
 * Owner of the recorder's open camera; camera is null while none is open.
 */
public final class CameraController {
    public Camera camera;

    /**
     * Needs an open camera; any RuntimeException from the call is only logged, never rethrown.
     */
    public final void autoFocus() {
        try {
            camera.autoFocus(new NoOpAutoFocusCallback(this));
        } catch (RuntimeException e) {
            // Cameras without autofocus refuse the call.
            Log.w(CameraController.class.getSimpleName(), "Autofocus not available");
        }
    }
}
