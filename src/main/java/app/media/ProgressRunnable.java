package app.media;

/**
 * Reports the encode thread's progress on the merger's thread.
 */
final class ProgressRunnable implements Runnable {
    private final ClipMerger.EncodeThread thread;

    ProgressRunnable(ClipMerger.EncodeThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        // Progress is read when this runs, not when posted, so the latest value is sent.
        thread.clipMerger.onProgress(thread.progress);
    }
}
