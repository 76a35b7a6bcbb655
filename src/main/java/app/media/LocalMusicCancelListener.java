package app.media;

import android.content.DialogInterface;

import com.lordevan.hyperlapse.activity.MusicListActivity_;

/**
 * "Cancel" of the local-music notice: nothing to do, the dialog closes itself.
 */
final class LocalMusicCancelListener implements DialogInterface.OnClickListener {
    /**
     * Nothing is kept from the activity.
     */
    LocalMusicCancelListener(MusicListActivity_ activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
