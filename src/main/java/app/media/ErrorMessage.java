package app.media;

import android.widget.Toast;

import com.lordevan.hyperlapse.activity.RecorderActivity;
import com.lordevan.timemovie.R;

/**
 * Runs on the UI thread after startRecording failed to set up the muxer (1002 video format, 1003
 * audio format): releases that muxer so the recorder can start again, and tells the user.
 */
final class ErrorMessage implements Runnable {
    private final VideoRecorder recorder;
    private final int code;
    private final String message;

    ErrorMessage(VideoRecorder recorder, int code, String message) {
        this.recorder = recorder;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        // Needs a non-null muxer; the field is cleared right after release.
        recorder.muxer.release();
        recorder.muxer = null;
        // Without an activity the muxer is still released, but nothing is shown.
        if (recorder.activityHolder != null) {
            RecorderActivity activity = recorder.activityHolder.activity;
            RecorderActivity.onRecordingStopped(activity);
            // code and message fill the two arguments of recorder_start_error.
            Toast.makeText(activity, activity.getString(R.string.recorder_start_error, code, message), Toast.LENGTH_LONG).show();
        }
    }
}
