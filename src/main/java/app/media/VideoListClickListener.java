/*
 * Starts the video list screen when the view is clicked, using the held recorder activity both as
 * the Intent's context and to launch it.
 */
package app.media;

import android.content.Intent;
import android.view.View;

import com.lordevan.hyperlapse.activity.RecorderActivity_;
import com.lordevan.hyperlapse.activity.VideoListActivity_;

/**
 * Opens the list of saved videos from the recorder.
 */
public final class VideoListClickListener implements View.OnClickListener {
	private RecorderActivity_ activity;

	public VideoListClickListener(RecorderActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, VideoListActivity_.class));
	}
}
