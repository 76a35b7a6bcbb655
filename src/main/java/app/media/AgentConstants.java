package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a newly saved file to the media scanner so it shows in the gallery.
 */
public final class AgentConstants {
    static final String TAG = AgentConstants.class.getSimpleName();

    /**
     * Scanning runs in the background; ClipScanListener logs each path once it is indexed.
     */
    public static void setLastOutputPath(Context context, String path) {
        // A null MIME type array lets the scanner infer the type from the file extension.
        MediaScannerConnection.scanFile(context, new String[] { path }, null, new ClipScanListener());
    }
}
