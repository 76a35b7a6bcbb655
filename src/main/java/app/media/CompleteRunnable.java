package app.media;

/**
 * Marks the video pass (first thread) or the audio pass (pending thread) as done.
 */
final class CompleteRunnable implements Runnable {
    private final ClipMerger.EncodeThread thread;

    CompleteRunnable(ClipMerger.EncodeThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        // Identity comparison: only the merger's pendingThread counts as audio, and any other
        // thread as video.
        if (thread == thread.clipMerger.pendingThread) {
            thread.clipMerger.onAudioDone();
        } else {
            thread.clipMerger.onVideoDone();
        }
    }
}
