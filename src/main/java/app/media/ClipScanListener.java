/*
 * Receives media-scanner completion callbacks and only logs the scanned path at info level,
 * ignoring the returned Uri.
 */
package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

final class ClipScanListener implements MediaScannerConnection.OnScanCompletedListener {

    ClipScanListener() {
    }

    @Override
    public final void onScanCompleted(String s, Uri uri) {
        Log.i(AgentConstants.TAG, "Media File scanned - " + s);
    }
}
