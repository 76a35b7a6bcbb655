/*
 * Media-scanner completion callback that logs the scanned file's path at info level under
 * ImageDownloader's tag.
 */
package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    private ImageDownloader.DownloadTask callback;

    MediaScanListener(ImageDownloader.DownloadTask callback) {
        this.callback = callback;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.i(ImageDownloader.TAG, "Media File scanned - " + path);
    }
}
