/*
 * Drags the end handle of a TrimBarView and keeps the player showing the new end point.
 */
package app.media;

import android.view.MotionEvent;
import android.view.View;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

final class EndHandleTouchListener implements View.OnTouchListener {

	private TrimBarView owner;

	EndHandleTouchListener(TrimBarView trimBarView) {
		this.owner = trimBarView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; each move passes only the distance since
		// the previous event, then stores the new raw X as the base.
		if (event.getAction() == 0) {
			this.owner.touchDownPosition = event.getRawX();
		} else if (event.getAction() == 2) {
			float currentX = event.getRawX() - this.owner.touchDownPosition;
			this.owner.touchDownPosition = event.getRawX();
			// Equal min and max trim lengths fix the range size, so the handle drags the whole
			// range.
			if (this.owner.minTrimLength == this.owner.maxTrimLength) {
				TrimBarView.moveTrimRange(this.owner, currentX);
			} else {
				TrimBarView.moveEndHandle(this.owner, currentX);
			}
		}

		// Runs for every event, up included: it pauses, resets the timeline to startTime and seeks
		// to endTime times 1000.
		if (this.owner.motionListener != null) {
			TrimBarView.VideoActivityRef listener = this.owner.motionListener;
			TrimBarView thumbnailStripView = this.owner;
			if (VideoEditActivity.getPlayer(listener.activity) != null) {

				VideoEditActivity.getPlayer(listener.activity).pause();
				listener.activity.timeline.setPosition(thumbnailStripView.startTime);
				VideoEditActivity.getPlayer(listener.activity).seekTo(thumbnailStripView.endTime * 1000L);
				VideoEditActivity.onTrimChanged(listener.activity);
			}
		}

		// Returning true consumes the down event, so later moves reach this listener.
		return true;
	}
}
