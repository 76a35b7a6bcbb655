/*
 * Handles a failed image download. Unless the request was cancelled or has no listener, it logs
 * the failure and hides the progress indicator for the listener's target.
 */
package app.media;

import android.util.Log;

final class ImageDownloadFailRunnable implements Runnable
{
    private ImageDownloader.DownloadTask holder;

    ImageDownloadFailRunnable(ImageDownloader.DownloadTask dt) {
        holder = dt;
    }

    @Override
    public final void run()
    {
        if (holder.request.cancelled) return;

        if (holder.request.listener != null)
        {
            ImageLoadListener cb = holder.request.listener;
            Log.e(RemoteImageView.getLogTag(), "Image download fail.");
            RemoteImageView.hideProgress(cb.target);
        }
    }
}
