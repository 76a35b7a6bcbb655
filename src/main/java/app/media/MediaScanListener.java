package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Logs each completed scan. The callback is stored but not used here.
 */
final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    private ImageLoader2.DownloadTask callback;

    MediaScanListener(ImageLoader2.DownloadTask callback) {
        this.callback = callback;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.i(ImageLoader2.TAG, "Media File scanned - " + path);
    }
}
