package app.media;

/**
 * Reports completion with a null Uri, but only if the scanner has not finished and has a listener.
 */
final class CallbackRunnable implements Runnable {
    private MediaScanner.ScanCallback callback;

    CallbackRunnable(MediaScanner.ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (!this.callback.scanner.finished && this.callback.scanner.listener != null) {
            this.callback.scanner.listener.onComplete(this.callback.scanner.path, null);
        }
    }
}
