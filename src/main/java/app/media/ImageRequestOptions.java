package app.media;

import android.net.Uri;

/**
 * One image request: what to load, at which size, and who to tell.
 */
public class ImageRequestOptions {
    public Uri uri;
    /** File to download to, or the ready file once downloaded. */
    public String targetPath;
    /**
     * Volatile because cancel writes it on the caller's thread while the decoder thread reads it
     * without a lock.
     */
    public volatile boolean cancelled;
    /** Decode the downloaded file instead of reporting the bare file. */
    boolean useDispatcher;
    /**
     * cancel matches this by identity, not equals.
     */
    public ImageLoadListener listener;
    public int width;
    public int height;
    /** 1 fits inside width x height, 2 crops to it. */
    public int scaleMode;
    public int rotation;
    public boolean skipCache;
    public boolean highQuality;
    public String name;

    public ImageRequestOptions(Uri uri) {
        this.uri = uri;
    }
}
