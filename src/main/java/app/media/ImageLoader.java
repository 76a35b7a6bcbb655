package app.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Entry point of the image loading: owns the memory and disk caches, decodes file:// images through
 * ImageFileDecoder and hands every other URI to the downloader (settings), which decodes it afterwards.
 */
public class ImageLoader {

    /**
     * Marker type for listeners of a finished image load.
     */
    public interface ImageLoadedCallback {
    }

    /**
     * Both sizes stay 0 unless initialize runs before the first getInstance(Context).
     */
    private static int memorySize;
    private static int diskSize;
    static ImageLoader instance;

    public Context context;
    public ImageDownloader settings;
    private ImageCache cache;
    private DiskCache diskCache;
    private ImageFileDecoder decoder;

    private ImageLoader(Context context) {
        this.context = context;
        this.cache = new ImageCache(memorySize);
        this.diskCache = new DiskCache(context, context.getCacheDir() + "/images", diskSize);
        this.decoder = new ImageFileDecoder(cache);
        this.settings = new ImageDownloader(diskCache, decoder);
    }

    /**
     * Sizes in bytes of the memory and disk caches; takes effect when the instance is created.
     */
    public static void initialize(int memBytes, int diskBytes) {
        memorySize = memBytes;
        diskSize = diskBytes;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context keeps this long-lived singleton from holding an Activity.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null until getInstance(Context) has run once.
     */
    public static ImageLoader getInstance() {
        return instance;
    }

    public void enqueue(ImageRequestOptions options) {
        if ("file".equals(options.uri.getScheme())) {
            decoder.load(options);
        } else {
            // The downloaded file then goes to the decoder.
            options.useDispatcher = true;
            settings.enqueue(options);
        }
    }

    /**
     * Decoder requests are removed from its list. Downloader requests are only flagged and stay
     * listed.
     */
    public void cancel(ImageLoadListener listener) {
        decoder.cancel(listener);
        synchronized (settings.lock) {
            for (ImageRequestOptions r : settings.pendingRequests) {
                if (r.listener == listener) r.cancelled = true;
            }
            for (ImageRequestOptions r : settings.waitingRequests) {
                if (r.listener == listener) r.cancelled = true;
            }
        }
    }

    /**
     * The bitmap cached for these options, under the key ImageFileDecoder stores it with, or null.
     */
    public Bitmap getCachedBitmap(ImageRequestOptions options) {
        if (options.skipCache) {
            return null;
        }
        // Follows LoadTask.run's path rule, where a set targetPath wins, so the key matches the
        // one the decoder stored.
        String path = options.targetPath;
        if (path == null) {
            String uri = options.uri.toString();
            path = "file".equals(options.uri.getScheme()) ? uri.replace("file://", "") : diskCache.cachePathFor(uri);
        }
        return cache.get(ImageFileDecoder.cacheKey(path, options.width, options.height, options.scaleMode, options.rotation));
    }
}
