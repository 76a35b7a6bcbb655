/*
 * Wraps TrimBarView so that thumbnail updates run on the main thread and thumbnail loading runs on
 * the AndroidAnnotations BackgroundExecutor. The overrides only hand work off as tasks, and the
 * real work stays in the superclass methods, reached through the private super calls below.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ThumbnailStripView extends TrimBarView implements HasViews {
	private boolean viewsInflated = false;
	private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	// used by the posted tasks to reach the superclass implementations
	static void callSuperSetThumbnail(ThumbnailStripView view, int raop, Bitmap bitmap) {
		view.superSetThumbnail(raop, bitmap);
	}

	static void callSuperLoadThumbnails(ThumbnailStripView view, String videoPath, long videoLength) {
		view.superLoadThumbnails(videoPath, videoLength);
	}

	public ThumbnailStripView(Context context) {
		super(context);
		// replaceNotifier returns the notifier it displaced, so this installs the view's notifier
		// and at once puts the previous one back, leaving the shared notifier as it was.
		OnViewChangedNotifier.replaceNotifier(OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier));
	}

	public ThumbnailStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
		OnViewChangedNotifier.replaceNotifier(OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier));
	}

	@Override
	public final void onFinishInflate() {
		// The flag ensures listeners are notified only on the first inflation.
		if (!this.viewsInflated) {
			this.viewsInflated = true;
			this.viewChangedNotifier.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	@Override
	public <T extends android.view.View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public final void setThumbnail(final int raop, final Bitmap bitmap) {
		// Can be called from a loader thread; the bitmap reaches the superclass only when the main
		// thread runs the posted task.
		this.mainHandler.post(new SetThumbnailTask(this, raop, bitmap));
	}

	@Override
	public final void loadThumbnails(String videoPath, long videoLength) {
		// Returns at once, and the superclass load runs later on an executor thread.
		BackgroundExecutor.execute(new ExtractFramesTask(this, "", 0, "", videoPath, videoLength));
	}

	private void superSetThumbnail(int raop, Bitmap bitmap) {
		super.setThumbnail(raop, bitmap);
	}

	private void superLoadThumbnails(String videoPath, long videoLength) {
		super.loadThumbnails(videoPath, videoLength);
	}
}
