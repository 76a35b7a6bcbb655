/*
 * Reopens the recorder's camera each time the preview surface changes format or size. It asks the
 * activity to release the camera and then calls openCamera. Creation and destruction are ignored,
 * so the surfaceChanged that follows creation is what opens the camera.
 */
package app.media;

import android.util.Log;
import android.view.SurfaceHolder;

import com.lordevan.hyperlapse.activity.RecorderActivity;

public final class RecorderSurfaceCallback implements SurfaceHolder.Callback {
    private RecorderActivity activity;

    public RecorderSurfaceCallback(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(RecorderActivity.getLogTag(), "Surface Changed");
        RecorderActivity.requestReleaseCamera(this.activity);
        this.activity.openCamera();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
