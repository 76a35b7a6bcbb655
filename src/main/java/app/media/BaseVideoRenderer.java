/*
 * Abstract base for renderers that keep two ordered track lists, main video entries and overlay
 * entries, filled through the queue hooks it overrides from FrameQueueBase. Subclasses supply
 * track lookup, seeking and surface release. findTrack is asked for live tracks when inserting
 * into videoTracks and for non-live ones when queueing overlays. setDisplay keeps either the GL
 * view or a VideoSurface wrapper, and releases the surface when given null.
 */
package app.media;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

import java.util.ArrayList;

public abstract class BaseVideoRenderer extends FrameQueueBase {
	
	VideoSurface display;
	GLSurfaceView glView;

	protected float scale=1;

	private static final String TAG = BaseVideoRenderer.class.getSimpleName();

	protected ActivityRef listener;

	ArrayList<FrameInfo> videoTracks = new ArrayList<FrameInfo>();
	ArrayList<FrameInfo> overlayTracks = new ArrayList<FrameInfo>();

	public BaseVideoRenderer() {
		// Every renderer starts at position 0 through the subclass's seekTo.
		seekTo(0);
	}

	public abstract FrameInfo findTrack(String path, boolean live);

	public abstract void seekTo(long pos);
	public abstract void releaseSurface();

	@Override
	protected void insertEntry(String path, int pos) throws InvalidVideoException {

		FrameInfo entry = findTrack(path, true);
		if (entry == null) {
			throw new InvalidVideoException(path);
		}
		// add(pos, ...) shifts later entries right, and a pos above the current size throws
		// IndexOutOfBoundsException.
		videoTracks.add(pos, entry);
	}

	@Override
	protected void queueEntry(String path, int pos) throws InvalidVideoException {
		FrameInfo entry = findTrack(path, false);
		if (entry == null)
			throw new InvalidVideoException(path);
		overlayTracks.add(pos, entry);		
	}

	@Override
	protected void processEntry(String id, int pos) {
		// Only the position is used and the id is ignored, so pos must index the overlay entry to
		// drop.
		overlayTracks.remove(pos);
	}

	Handler handler = new Handler();

	public final void setListener(ActivityRef ref) {
		listener = ref;
	}

	public void setDisplay(Object display) {

		if (display == null) {
			releaseSurface();
			this.display = null;
			this.glView = null;
			return;
		}

		// A GLSurfaceView only replaces glView and leaves any earlier VideoSurface in place. An
		// unknown type is logged and changes neither field.
		if (display instanceof GLSurfaceView) {
			this.glView = (GLSurfaceView)display;
		} else if (display instanceof TextureView) {
			this.display = new VideoSurface((TextureView)display);
		} else if (display instanceof Surface) {
			this.display = new VideoSurface((Surface)display);
		} else {
			Log.e("[" + TAG + "]", "Unknown display type : " + display.getClass().getSimpleName());
		}
	}

	public final void setScale(float scale) {
		this.scale = scale;
	}
	
	
	public static final class ActivityRef {
        public VideoEditActivity activity;

        public ActivityRef(VideoEditActivity activity) {
			super();
			this.activity = activity;
		}
	}		
}
