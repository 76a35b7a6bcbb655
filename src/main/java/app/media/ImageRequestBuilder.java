package app.media;

import android.net.Uri;

/**
 * Starts the options of a request for a Uri.
 */
public class ImageRequestBuilder {
    /**
     * Only uri is set here. Callers fill in the other fields afterwards.
     */
    public ImageRequestOptions options;

    public ImageRequestBuilder(ImageLoader loader, Uri uri) {
        this.options = new ImageRequestOptions(uri);
    }
}
