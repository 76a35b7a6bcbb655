package app.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

public final class ImageLoadListener {
	
	public ImageHolder target;
	
	public ImageLoadListener(ImageHolder view) {
		target = view;
	}

	/**
	 * A bitmap for any uri other than the holder's current one is ignored. The progress indicator
	 * is hidden either way.
	 */
	public final void onBitmapLoaded(Uri uri, Bitmap bitmap) {
		if(ImageHolder.getImageUri(target) != null && ImageHolder.getImageUri(target).equals(uri)) {
			Log.i(ImageHolder.getTag(), String.format("Image Size : %dx%d",bitmap.getWidth(), bitmap.getHeight()));
			ImageHolder.applyBitmap(target, bitmap);
		}
		ImageHolder.hideProgress(target);
	}
}
