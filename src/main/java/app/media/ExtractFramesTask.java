/*
 * The thumbnail load is scheduled by BackgroundExecutor under an id, delay and serial, and execute
 * calls back into the view with the stored path and length.
 */
package app.media;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Takes the trim bar's thumbnails from the video on the background executor.
 */
final class ExtractFramesTask extends BackgroundExecutor.Task {
    private ThumbnailStripView view;
    private String videoPath;
    private long videoLength;

    ExtractFramesTask(ThumbnailStripView view, String id, int delay, String serial, String videoPath, long videoLength) {
        super(id, delay, serial);
        this.view = view;
        this.videoPath = videoPath;
        this.videoLength = videoLength;
    }

    @Override
    public final void execute() {
        try {
            ThumbnailStripView.callSuperLoadThumbnails(this.view, this.videoPath, this.videoLength);
        } catch (Throwable e) {
            // Failures go to the default uncaught-exception handler, which reports them as on a
            // plain thread instead of losing them inside the executor.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }
}
