package app.media;

/**
 * Advances the progress by one every delayMs while the muxer finishes the file.
 */
final class FinishRunnable implements Runnable {
    private final ClipMerger.EncodeThread thread;

    FinishRunnable(ClipMerger.EncodeThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        ClipMerger merger = thread.clipMerger;
        // Example: from 95 it reports 96 to 99 over four ticks, then stops; a cancel or a null
        // muxer stops it sooner.
        if (!merger.cancelled && merger.muxer != null && thread.progress < 99) {
            thread.progress++;
            merger.onProgress(thread.progress);
            thread.handler.postDelayed(this, thread.delayMs);
        }
    }
}
