/*
 * Hands a decoded bitmap and the request URI to the request's listener on the thread that runs it.
 * The cancelled flag is checked again here because a cancel can land between posting and running.
 */
package app.media;

import android.graphics.Bitmap;

final class BitmapLoadedRunnable implements Runnable {
    private ImageFileDecoder.LoadTask task;
    private Bitmap bitmap;

    BitmapLoadedRunnable(ImageFileDecoder.LoadTask loadTask, Bitmap bitmap) {
        task = loadTask;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        if (this.task.request.cancelled)
        {
            // cancelled: nothing to deliver
        }
        else if (this.task.request.listener != null)
        {
            this.task.request.listener.onBitmapLoaded(this.task.request.uri, this.bitmap);
        }
    }
}
