/*
 * Downloads images to files on a small thread pool and allows only one download per URI at a time.
 * enqueue puts the first request for a URI in pendingRequests and starts a DownloadTask. Later
 * requests for that URI wait in waitingRequests, and each task that finishes starts the next
 * waiting one, which usually then finds the file already on disk. A task resolves a cache path or
 * target path, then copies or downloads the file. On success it hands the result to the decoder or
 * to a callback on the main thread; on failure it posts a failure. Both lists are read and changed
 * only while holding lock.
 */
package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageDownloader {

    static final String TAG = ImageDownloader.class.getSimpleName();
    
    private Handler mainHandler;
    /**
     * Requests that have a running or queued DownloadTask, with at most one per URI.
     */
    LinkedList<ImageRequestOptions> pendingRequests;
    /**
     * Requests whose URI is already pending. They get no task until finish promotes them.
     */
    LinkedList<ImageRequestOptions> waitingRequests;
    private ThreadPoolExecutor executor;
    private DiskCache cache;

    private ImageFileDecoder dispatcher;
    
    /**
     * Monitor guarding both request lists. enqueue runs on the caller's thread and finish runs on
     * pool threads, so every access to the lists goes through it.
     */
    Object lock;

    public String userAgent;

    ImageDownloader(DiskCache cache, ImageFileDecoder dispatcher) {

        this.cache = cache;
        this.dispatcher = dispatcher;
        // No core threads and at most three threads, each ending after 60 idle seconds. How tasks
        // wait while all three threads are busy is decided by TaskQueue.
        this.executor = new ThreadPoolExecutor(0, 3, 60L, TimeUnit.SECONDS, new TaskQueue());
        this.pendingRequests = new LinkedList<ImageRequestOptions>();
        this.waitingRequests = new LinkedList<ImageRequestOptions>();
        // Handler on the main looper, so success and failure callbacks are posted to the UI
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.lock = new Object();
    }

    /**
     * Requests are matched by URI equality only. Example: request A for U starts a task. Request B
     * for U, sent while A is running, is parked in waitingRequests and starts only after A
     * finishes.
     */
    public final void enqueue(final ImageRequestOptions request) {
        synchronized (lock) {
            boolean pending = false;
            for (ImageRequestOptions r : pendingRequests) {
                if (request.uri.equals(r.uri)) {
                    pending = true;
                    break;
                }
            }

            if (pending == false) {
                for (ImageRequestOptions r : waitingRequests) {
                    if (request.uri.equals(r.uri)) {
                        pending = true;
                        break;
                    }
                }
            }

            if (pending)
                waitingRequests.add(request);
            else {
                pendingRequests.add(request);
                executor.execute(new DownloadTask(request));
            }
        }
    }

    /**
     * True while any request for the URI is running or waiting. A request leaves pendingRequests
     * only in finish.
     */
    final boolean isDownloading(Uri uri) {
        synchronized (lock) {
            for (ImageRequestOptions req : pendingRequests) {
                if (uri.equals(req.uri))
                    return true;
            }

            for (ImageRequestOptions req : waitingRequests) {
                if (uri.equals(req.uri))
                    return true;
            }
        }

        return false;
    }

    final class DownloadTask implements Runnable {

        private ImageDownloader owner = ImageDownloader.this;
        ImageRequestOptions request;

        private DownloadTask(ImageRequestOptions request) {
            this.request = request;
        }

        /**
         * Called on the pool thread once a file exists at path. When cache is true, path is the
         * cache copy and it is touched. A non-cache file is also touched when the request has no
         * target path; otherwise it is handed to the media scanner so it gets indexed.
         */
        private void onFileReady(String path, boolean cache) {

            if (cache)
                owner.cache.touch(path);
            else {
                if (request.targetPath == null)
                    owner.cache.touch(path);
                else {
                    MediaScannerConnection.scanFile(ImageLoader.getInstance().context, new String[] {path}, null, new MediaScanListener(this));
                }
            }
            
            if (request.cancelled == false) {
                // Points the request at the resolved file before the decoder or the callback reads
                // it.
                request.targetPath = path;
                if (request.useDispatcher)
                    owner.dispatcher.load(request);
                else
                    owner.mainHandler.post(new CallbackRunnable(this));
            } else {
                Log.i(TAG, "Image download is canceled after download complete");
            }
            
            // Runs even for cancelled requests, so the next waiting request for the same URI still
            // starts.
            finish();
        }

        /** Opens a connection to url with short timeouts, 1 s to connect and 2 s for each read. */
        private HttpURLConnection connect(String url) throws IOException {
            HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setConnectTimeout(1000);
            httpConn.setReadTimeout(2000);
            if (owner.userAgent != null)
                httpConn.setRequestProperty("User-Agent", owner.userAgent);
            httpConn.connect();
            return httpConn;
        }

        /**
         * A cancelled request gets no failure callback, but finish still runs.
         */
        private void onDownloadFailed() {
            if (request.cancelled == false) {
                owner.mainHandler.post(new ImageDownloadFailRunnable(this));
            }
            finish();
        }

        @Override
        public final void run() {

            if (request == null)
                return;
            // Cancellation is checked here, before any file work. finish is still needed to
            // release the URI.
            if (request.cancelled) {
                Log.i(TAG, "Cancel image download before starting download : " + request.uri.toString());
                finish();
                return;
            }

            String filepath = null;

            // Without a target path, the file lives only at the cache path derived from the URI.
            if (request.targetPath == null) {
                filepath = owner.cache.cachePathFor(request.uri.toString());

                if (new File(filepath).exists()) {
                    Log.i(TAG, "Image cache file exist : " + request.uri.toString());
                    onFileReady(filepath, true);
                    return;
                }
            } else {
                // With a target path: use the file if it already exists; otherwise copy the cached
                // file into it; otherwise download straight to the target path.
                File f = new File(request.targetPath);

                if (f.exists()) {
                    Log.i(TAG, "Image file exist : " + request.uri.toString());
                    onFileReady(request.targetPath, false);
                    return;
                } else {
                    filepath = owner.cache.cachePathFor(request.uri.toString());
                    
                    if (new File(filepath).exists()) {
                        Log.i(TAG, "Copy cache file to target path : " + request.uri.toString());
                        InputStream in = null;
                        OutputStream out = null;
                        boolean copied = false;

                        
                        try {
                            in = new FileInputStream(filepath);
                            out = new FileOutputStream(request.targetPath);

                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                              out.write(buffer, 0, read);
                            }
                            in.close();
                            in = null;

                            // write the output file
                            out.flush();
                            out.close();
                            // Set only after both streams have closed without error. The finally
                            // block closes any stream that is still open.
                            copied = true;
                          }  catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {;}
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {;}
                            }
                        }
                        
                        if (copied)
                            onFileReady(request.targetPath, false);
                        else {
                            // Removes a partly written target so that a later run does not treat
                            // it as a finished file.
                            new File(request.targetPath).delete();
                            onDownloadFailed();
                        }
                        return;
                    } else {
                        filepath = request.targetPath;
                    }
                }
            }
            
            File f = new File(filepath);

            if (f.exists()) {
                Log.i(TAG, "Image cache file exist : " + request.uri.toString());
                onFileReady(filepath, true);
                return;
            }
            
            Log.i(TAG, "Start to download image : " + request.uri.toString());
            Log.i(TAG, "Start to download image to file: " + filepath);
            
            boolean downloaded = false;
            // Bytes go to a sibling file with a .download suffix, for example photo.jpg becomes
            // photo.jpg.download. The file is renamed to the final path only after a non-empty
            // body, so an incomplete file never appears under filepath.
            File tempFile = new File(filepath + ".download");
            FileOutputStream fos = null;
            HttpURLConnection httpConn;
            InputStream responseReader;
            int rcode;

            try {

                // The temporary file is created before connecting, so it exists even when the
                // request then fails.
                fos = new FileOutputStream(tempFile);
                httpConn = connect(request.uri.toString());
                rcode = httpConn.getResponseCode();

                Log.i(TAG, "rcode : " + rcode);

                // Only one redirect is followed. A second 301 or 302 falls through to the status
                // check below and counts as a failure.
                if (rcode == 302 || rcode == 301) {

                    String location = httpConn.getHeaderField("Location");

                    if (location != null) {

                        Log.i(TAG, "Location : " + location);

                        String http = "http";
                        // Locations starting with http are used unchanged. Other locations are
                        // joined to the scheme and host of the request.
                        if (location.startsWith(http)) {

                        } else {

                            String uri = request.uri.toString();
                            String path = request.uri.getPath();

                            // keep only the part before the path as the base of a relative location
                            StringBuilder sb = new StringBuilder(uri);
                            sb.replace(uri.lastIndexOf(path), uri.length(), "");

                            location = sb.toString() + location;
                        }

                        httpConn.disconnect();
                        Log.i(TAG, "Start to download image : " + location);

                        httpConn = connect(location);

                        rcode = httpConn.getResponseCode();
                        Log.i(TAG, "rcode : " + rcode);
                    }
                }

                // Both full (200) and partial (206) responses are saved as the file.
                if (rcode == 200 || rcode == 206) {
                    long downloadSize = 0;
                    // getContentLength returns -1 when the length is unknown. totalSize is used
                    // only for logging.
                    long totalSize = (long) httpConn.getContentLength();
                    boolean hasError = false;
                    int readBytes = 0;

                    // Cancellation is checked once here, before the body is read. A cancel that
                    // happens during the read is seen later in onFileReady, which then skips the
                    // callback.
                    if (request.cancelled == false) {
                        responseReader = httpConn.getInputStream();

                        byte[] buffer = new byte[1024];
                        while ((readBytes = responseReader.read(buffer)) != -1) {
                            downloadSize += (long) readBytes;
                            fos.write(buffer, 0, readBytes);
                        }

                        responseReader.close();
                    } else
                        hasError = true;

                    fos.close();
                    fos = null;

                    // An empty body counts as a failure, and so does a cancellation before
                    // reading.
                    if (hasError || downloadSize <= 0) {
                        Log.i(TAG, "onDowloadFailure : " + "complete(" + downloadSize + "," + totalSize + ")");
                        onDownloadFailed();
                    } else {
                        downloaded = true;
                        Log.i(TAG, "Download Complete : " + "(" + downloadSize + "," + totalSize + ")"
                                + request.uri.toString());
                        // The rename happens before onFileReady, so the decoder or callback finds
                        // the file under its final name.
                        tempFile.renameTo(new File(filepath));
                        onFileReady(filepath, false);
                    }

                } else { // Download failed
                    Log.i(TAG, "onDowloadFailure : " + "file");
                    onDownloadFailed();
                }

            } catch (IOException e) {
                e.printStackTrace();
                onDownloadFailed();
            } catch (Exception e) {
                e.printStackTrace();
                onDownloadFailed();
            } finally {
                // On success fos has already been closed and set to null. On failure it may still
                // be open. A null fos throws here, and that exception is swallowed.
                if (downloaded == false) {
                    try {
                        fos.close();
                    } catch (Exception e) {;}
                }
            }
        
        }

        /**
         * Releases this URI. It drops the request from pendingRequests, then moves the first
         * waiting request with the same URI into pendingRequests and starts a task for it. Only
         * one request is promoted per call: with A running and B and C waiting on U, A's finish
         * starts B and B's finish starts C.
         */
        private void finish() {
            synchronized (owner.lock) {
                owner.pendingRequests.remove(request);

                Iterator<ImageRequestOptions> iter = owner.waitingRequests.iterator();
                while (iter.hasNext()) {
                    ImageRequestOptions r = iter.next();
                    if (r.uri.equals(request.uri)) {
                        // The element is removed through the list and the loop breaks at once, so
                        // the iterator is never used after the change.
                        owner.waitingRequests.remove(r);
                        owner.pendingRequests.add(r);
                        owner.executor.execute(owner.new DownloadTask(r));
                        break;
                    }
                }
            }
        }
    }

}
