package app.media;

import android.content.DialogInterface;

import com.lordevan.hyperlapse.activity.VideoEditActivity_;

/**
 * A speed picked in the editor's speed dialog (an index into playbackRateLabels).
 */
final class PlaybackRateDialogListener implements DialogInterface.OnClickListener {
    private VideoEditActivity_ activity;

    PlaybackRateDialogListener(VideoEditActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's position, used unchanged as the index into
        // playbackRateLabels.
        this.activity.setPlaybackRate(which);
    }
}
