package app.media;

import android.widget.Toast;

import com.lordevan.timemovie.R;

/**
 * Posted when a decoder fails (code 1001 video, 1000 audio): tells the user the clip can't be
 * played and closes the screen.
 */
final class ErrorNotifier implements Runnable {
    private VideoPlayer.DecodeThread owner;

    ErrorNotifier(VideoPlayer.DecodeThread owner, int code) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseVideoRenderer.ActivityRef ref = owner.listener();
        // Skipped when the screen is already closing, so a finishing activity gets neither a toast
        // nor a second finish.
        if (ref == null || ref.activity.isFinishing()) {
            return;
        }
        Toast.makeText(ref.activity, R.string.croptrim_msg_not_supported_media, Toast.LENGTH_LONG).show();
        ref.activity.finish();
    }
}
