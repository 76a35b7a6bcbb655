/*
 * Camera autofocus callback whose onAutoFocus ignores both the success flag and the camera, so a
 * focus pass ends with no follow-up action.
 */
package app.media;

import android.hardware.Camera;

public final class NoOpAutoFocusCallback implements Camera.AutoFocusCallback {
    private CameraController cameraHolder;

    public NoOpAutoFocusCallback(CameraController cameraHolder) {
        this.cameraHolder = cameraHolder;
    }

    public final void onAutoFocus(boolean success, Camera camera) {
    }
}
