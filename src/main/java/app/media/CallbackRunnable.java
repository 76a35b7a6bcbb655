package app.media;

/**
 * Reports the ready file with a null bitmap, but only if the request is not cancelled and has a
 * listener.
 */
final class CallbackRunnable implements Runnable {
    private ImageDownloader.DownloadTask callback;

    CallbackRunnable(ImageDownloader.DownloadTask callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (!this.callback.request.cancelled && this.callback.request.listener != null) {
            this.callback.request.listener.onComplete(this.callback.request.targetPath, null);
        }
    }
}
