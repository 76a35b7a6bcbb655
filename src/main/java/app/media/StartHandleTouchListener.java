/*
 * Drags the start handle of a TrimBarView and moves playback to the new start.
 */
package app.media;

import android.view.MotionEvent;
import android.view.View;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

final class StartHandleTouchListener implements View.OnTouchListener {

	private TrimBarView owner;

	StartHandleTouchListener(TrimBarView trimBarView) {
		this.owner = trimBarView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// Down (0) stores the raw X; each move (2) applies the delta since the previous event and
		// then resets the base.
		if (event.getAction() == 0) {
			this.owner.touchDownX = event.getRawX();
		} else if (event.getAction() == 2) {
			float currentX = event.getRawX() - this.owner.touchDownX;
			this.owner.touchDownX = event.getRawX();
			// Equal min and max trim lengths fix the range size, so this handle moves the whole
			// range instead.
			if (this.owner.minTrimLength == this.owner.maxTrimLength) {
				TrimBarView.moveTrimRange(this.owner, currentX);
			} else {
				TrimBarView.moveStartHandle(this.owner, currentX);
			}
		}

		if (this.owner.motionListener != null) {
			TrimBarView.VideoActivityRef listener = this.owner.motionListener;
			TrimBarView thumbnailStripView = this.owner;
			if (VideoEditActivity.getPlayer(listener.activity) != null) {
				VideoEditActivity.getPlayer(listener.activity).pause();
				listener.activity.timeline.setPosition(thumbnailStripView.startTime);
				// The clock offset is set to the new start before seeking, both as startTime times
				// 1000.
				VideoEditActivity.getPlayer(listener.activity).setClockOffset(thumbnailStripView.startTime * 1000L);
				VideoEditActivity.getPlayer(listener.activity).seekTo(thumbnailStripView.startTime * 1000L);
				VideoEditActivity.onTrimChanged(listener.activity);
			}
		}

		// Returning true keeps the gesture's later events coming to this listener.
		return true;
	}
}
