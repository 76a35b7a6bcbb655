package app.media;

/**
 * Reports a merge failure (1000 audio read, 1001 video read, 1002/1003 format, 1004 start, 1100
 * finish) on the merger's thread.
 */
final class ErrorRunnable implements Runnable {
    private final ClipMerger.EncodeThread thread;
    private final String message;

    ErrorRunnable(ClipMerger.EncodeThread thread, int code, String message) {
        this.thread = thread;
        this.message = message;
    }

    @Override
    public final void run() {
        // The merger's onError gets the message text only.
        thread.clipMerger.onError(message);
    }
}
