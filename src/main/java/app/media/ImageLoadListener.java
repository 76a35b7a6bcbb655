package app.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

public final class ImageLoadListener {
	
	public RemoteImageView target;
	
	public ImageLoadListener(RemoteImageView view) {
		target = view;
	}

	/**
	 * A bitmap for any uri other than the holder's current one is ignored. The progress indicator
	 * is hidden either way.
	 */
	public final void onBitmapLoaded(Uri uri, Bitmap bitmap) {
		if(RemoteImageView.getImageUri(target) != null && RemoteImageView.getImageUri(target).equals(uri)) {
			Log.i(RemoteImageView.getLogTag(), String.format("Image Size : %dx%d",bitmap.getWidth(), bitmap.getHeight()));
			RemoteImageView.showLoadedBitmap(target, bitmap);
		}
		RemoteImageView.hideProgress(target);
	}

	/**
	 * A file downloaded without decoding: the view has nothing to show, so only the progress
	 * indicator is hidden.
	 */
	public final void onComplete(String path, Bitmap bitmap) {
		RemoteImageView.hideProgress(target);
	}
}
