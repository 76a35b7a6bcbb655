/*
 * Slides the whole trim range of a TrimBarView by finger drag and seeks the player to the new
 * start.
 */
package app.media;

import android.view.MotionEvent;
import android.view.View;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

final class SeekTouchListener implements View.OnTouchListener {

	private TrimBarView owner;

	SeekTouchListener(TrimBarView trimBarView) {
		this.owner = trimBarView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// Down (0) stores the raw X, and each move (2) shifts the range by the distance since the
		// last event.
		if (event.getAction() == 0) {
			this.owner.dragOffset = event.getRawX();
		} else if (event.getAction() == 2) {
			float currentX = event.getRawX() - this.owner.dragOffset;
			this.owner.dragOffset = event.getRawX();
			TrimBarView.moveTrimRange(this.owner, currentX);
		}

		// On every event the player is paused and seeks to startTime times 1000; unlike the handle
		// listeners, this listener does not call onTrimChanged.
		if (this.owner.motionListener != null) {
			TrimBarView.VideoActivityRef listener = this.owner.motionListener;
			TrimBarView thumbnailStripView = this.owner;

			if (VideoEditActivity.getPlayer(listener.activity) != null) {
				VideoEditActivity.getPlayer(listener.activity).pause();
				listener.activity.timeline.setPosition(thumbnailStripView.startTime);
				VideoEditActivity.getPlayer(listener.activity).seekTo(thumbnailStripView.startTime * 1000L);
			}
		}

		return true;
	}
}
