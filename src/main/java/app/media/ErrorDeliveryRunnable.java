/*
 * Reports a failed image decode: unless the request was cancelled, it logs the failure and hides
 * the progress shown for the listener's target.
 */
package app.media;

import android.util.Log;

final class ErrorDeliveryRunnable implements Runnable {
    private ImageFileDecoder.LoadTask task;

    ErrorDeliveryRunnable(ImageFileDecoder.LoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.request.cancelled) return;

        if (task.request.listener != null) {
            Log.e(RemoteImageView.getLogTag(), "Image decoding fail.");
            RemoteImageView.hideProgress(task.request.listener.target);
        }
    }
}
