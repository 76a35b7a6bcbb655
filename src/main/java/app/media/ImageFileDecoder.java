package app.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ImageFileDecoder {

    private static final String TAG = ImageFileDecoder.class.getSimpleName();

    private ThreadPoolExecutor executor;

    private LinkedList<ImageRequestOptions> pendingTasks;

    ImageCache cache;

    private Handler mainHandler;

    ImageFileDecoder(ImageCache cache) {
        this.cache = cache;
        // Core size 0 and maximum 1 allow at most one worker thread, which ends after 60 idle
        // seconds; how tasks wait depends on TaskQueue.
        this.executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new TaskQueue());
        this.pendingTasks = new LinkedList<ImageRequestOptions>();
        // Bound to the main looper, so listener callbacks posted here run on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public final void load(final ImageRequestOptions request) {
        // Listing and scheduling happen under the same lock that cancel takes, so a cancel cannot
        // fall between them.
        synchronized(this.pendingTasks) {
            this.pendingTasks.add(request);
            this.executor.execute(new LoadTask(request));
        }
    }

    public final void cancel(final ImageLoadListener listener) {
        synchronized(this.pendingTasks) {
            // Walking backwards lets remove(i) drop matches without skipping unvisited entries.
            // Matching is by listener identity, so every pending request of one listener is
            // cancelled at once.
            for (int i = this.pendingTasks.size() - 1; i >= 0; i--) {
                final ImageRequestOptions task = this.pendingTasks.get(i);
                if (task.listener == listener) {
                    // Queued tasks hold this same request object and check the flag before
                    // decoding and before delivering, so they see the cancel.
                    task.cancelled = true;
                    this.pendingTasks.remove(i);
                }
            }
        }
    }

    final class LoadTask implements Runnable {

        private ImageFileDecoder owner;

        ImageRequestOptions request;

        LoadTask(ImageRequestOptions r) {
            this.owner = ImageFileDecoder.this;
            this.request = r;
        }

        @Override
        public final void run() {
            if (this.request == null) return;

            // Checked first so that a request cancelled while queued costs no cache lookup or
            // decoding.
            if (this.request.cancelled) {
                Log.e(ImageFileDecoder.TAG, "Image decoding canceled");
                this.removeTask();
                return;
            }

            String targetFile = null;

            if (this.request.targetPath != null)
            {
                targetFile = this.request.targetPath;
            }
            else
            {
                final String uri = this.request.uri.toString();

                if (uri.contains("file://") == false)
                {
                    Log.e(ImageFileDecoder.TAG, "ImageLoader support only 'file://' scheme, req uri : " + uri);
                    this.deliverError();
                    return;
                }

                targetFile = uri.replace("file://", "");
                // Stores the resolved path on the request itself.
                this.request.targetPath = targetFile;
            }

            // The same file at a different size, scale mode or rotation gets a different key, so
            // each variant is cached separately.
            final String cacheKey = ImageFileDecoder.cacheKey(
                targetFile,
                this.request.width,
                this.request.height,
                this.request.scaleMode,
                this.request.rotation
            );

            Bitmap result = null;

            if (this.request.skipCache == false)
            {
                result = this.owner.cache.get(cacheKey);
            }

            if (result != null) {
                Log.i(ImageFileDecoder.TAG, "Bitmap cache exist - " + targetFile);
                this.deliverResult(result);
                return;
            }

            try {
                // Checked a second time because a cancel may have arrived during the cache lookup.
                if (this.request.cancelled) {
                    Log.e(ImageFileDecoder.TAG, "Image decoding canceled");
                    this.removeTask();
                    return;
                }

                Log.i(ImageFileDecoder.TAG, "Load Bitmap - " + targetFile);

                result = BitmapDecoder.decode(
                    targetFile,
                    this.request.width,
                    this.request.height,
                    this.request.rotation,
                    this.request.highQuality,
                    this.request.scaleMode == 2
                );

                if (result != null) {

                    if (this.request.skipCache == false)
                    {
                        final ImageCache imageCache = this.owner.cache;
                        // The write locks the cache's memoryCache directly, so it is serialised
                        // with other code that locks the same object.
                        synchronized (imageCache.memoryCache) {
                            imageCache.memoryCache.put(cacheKey, result);
                        }
                    }

                    this.deliverResult(result);
                    return;
                }

                Log.i(ImageFileDecoder.TAG, "Fail to load image file : " + this.request.uri.toString());
                Log.i(ImageFileDecoder.TAG, "Fail to load image file : " + targetFile);

                this.deliverError();

            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                this.deliverError();
            } catch (Exception ex) {
                ex.printStackTrace();
                this.deliverError();
            }
        }

        /**
         * Posts to the listener only when the request is live and has one, but the request leaves
         * the pending list either way.
         */
        private void deliverResult(Bitmap result) {
            if (this.request.cancelled) {
                // cancelled: nothing to deliver
            } else if (this.request.listener != null) {
                this.owner.mainHandler.post(new BitmapLoadedRunnable(this, result));
            }
            this.removeTask();
        }

        private void deliverError() {
            if (this.request.cancelled) {
                // cancelled: nothing to deliver
            } else if (this.request.listener != null) {
                this.owner.mainHandler.post(new ErrorDeliveryRunnable(this));
            }
            this.removeTask();
        }

        private void removeTask() {
            synchronized(this.owner.pendingTasks) {
                this.owner.pendingTasks.remove(this.request);
            }
        }
    }

    /**
     * Joins the parts with no separators and then hashes them. For example, path "/a.jpg", width
     * 100, height 200, scaleMode 1 and rotation 0 give "/a.jpg100200100" before MD5.
     */
    static String cacheKey(String path, int width, int height, int scaleMode, int rotation) {
        try {
            String origKey = path + width + height + scaleMode + rotation + "0";

            MessageDigest md = MessageDigest.getInstance("MD5");
            // Encodes with the platform charset, reads those bytes as UTF-8 and encodes again with
            // the default charset; where that default is UTF-8, these are simply the key's UTF-8
            // bytes.
            md.update(new String(origKey.getBytes(), "UTF-8").getBytes());
            byte[] sum = md.digest();
            StringBuffer md5 = new StringBuffer();

            for (int i = 0; i < sum.length; i++) {
                String tt = Integer.toHexString(0xFF & sum[i]);
                // toHexString drops the leading zero, so 0x0A gives "a"; it is padded to "0a",
                // which keeps the 16-byte digest at 32 hex characters.
                if (tt.length() == 1) {
                    tt = "0" + tt;
                }

                md5.append(tt);
            }

            return md5.toString();
        } catch (Exception ignored) {
            return null;
        }
    }
}
