/*
 * Ties the recorder's camera to a TextureView surface. When the texture becomes available, it
 * marks a pending start, requests a camera release and reopens the camera. When the texture is
 * destroyed, it clears the pending start. Size changes and frame updates are ignored.
 */
package app.media;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import com.lordevan.hyperlapse.activity.RecorderActivity;

public final class RecorderSurfaceTextureListener implements TextureView.SurfaceTextureListener {
    private RecorderActivity activity;

    public RecorderSurfaceTextureListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i(RecorderActivity.getLogTag(), "SurfaceTexture destroyed.");
        RecorderActivity.setPendingStart(this.activity, false);
        // Returning true tells TextureView to release the SurfaceTexture itself after this call.
        return true;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        RecorderActivity.setPendingStart(this.activity, true);

        RecorderActivity.requestReleaseCamera(this.activity);
        this.activity.openCamera();
    }
}
