package app.media;

import android.graphics.Bitmap;

/**
 * Puts one thumbnail into the trim bar on the main thread.
 */
final class SetThumbnailTask implements Runnable {
    private ThumbnailStripView view;
    private int index;
    private Bitmap bitmap;

    SetThumbnailTask(ThumbnailStripView view, int index, Bitmap bitmap) {
        this.view = view;
        this.index = index;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Index and bitmap are fixed at construction, so the task places exactly that frame when
        // run.
        ThumbnailStripView.callSuperSetThumbnail(this.view, this.index, this.bitmap);
    }
}
