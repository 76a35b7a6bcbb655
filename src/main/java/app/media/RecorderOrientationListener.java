/*
 * Turns device orientation readings into a screen rotation for the recorder and rotates its views
 * when that rotation changes. It does this only while not recording and while the camera is not
 * mirrored. Each reading in degrees falls into one quarter-turn bucket, and that bucket's offset
 * is added to the display rotation.
 */
package app.media;

import android.view.OrientationEventListener;

import com.lordevan.hyperlapse.activity.RecorderActivity;
import com.lordevan.hyperlapse.activity.RecorderActivity_;

public final class RecorderOrientationListener extends OrientationEventListener {

    private RecorderActivity_ activity;

    public RecorderOrientationListener(RecorderActivity_ activity, RecorderActivity_ context, int rate) {
        super(context, 2);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (!RecorderActivity.isRecording((RecorderActivity)activity) && !RecorderActivity.isCameraMirrored(activity)) {
            int nextOrientation = RecorderActivity.getScreenRotation(activity);

            // Readings within 45 degrees of upright, and -1 (ORIENTATION_UNKNOWN, the device held
            // flat), keep the plain display rotation. For example, a reading of 100 with display
            // rotation 270 gives 360, which the wrap below turns into 0.
            if ((orientation >= 0 && orientation <= 45)
                    || (orientation > 315 && orientation <= 360)
                    || (orientation == -1)) {
                nextOrientation = RecorderActivity.getDisplayRotation(activity);
            } else if ((orientation > 45 && orientation <= 135)) {
                nextOrientation = RecorderActivity.getDisplayRotation(activity) + 90;
            } else if (orientation > 135 && orientation <= 225) {
                nextOrientation = RecorderActivity.getDisplayRotation(activity) + 180;
            } else if (orientation > 225 && orientation <= 315) {
                nextOrientation = RecorderActivity.getDisplayRotation(activity) + 270;
            }

            if (nextOrientation >= 360) {
                nextOrientation -= 360;
            }

            // Views are rotated only when the rotation actually changes, so repeated readings in
            // the same bucket do nothing.
            if (RecorderActivity.getScreenRotation(activity) != nextOrientation) {
                RecorderActivity.setScreenRotation(activity, nextOrientation);
                RecorderActivity.rotateViews(activity);
            }
        }
    }
}
