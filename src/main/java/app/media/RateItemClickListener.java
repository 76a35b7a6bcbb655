/*
 * Handles a tap in the recorder's option list. Depending on the activity's option mode, the tapped
 * position indexes either the playback-rate table or the duration table. The matching label is
 * then updated and the panel is hidden 100 ms later.
 */
package app.media;

import android.view.View;
import android.widget.AdapterView;

import com.lordevan.hyperlapse.activity.RecorderActivity;
import com.lordevan.hyperlapse.activity.RecorderActivity_;
import com.lordevan.timemovie.R;

public final class RateItemClickListener implements AdapterView.OnItemClickListener {

    final RecorderActivity_ activity;

    public RateItemClickListener(RecorderActivity_ activity){
        this.activity = activity;
    }

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
	        int position, long id) {
		// Mode 1 is the playback-rate list; any other mode treats the list as durations, so list
		// order must match the array order.
		if(RecorderActivity.getOptionMode(activity) == 1) {
			RecorderActivity.setPlaybackRate(activity, (float) RecorderActivity.getPlaybackRates()[position]);
			activity.durationLabel.setText(activity.getString(R.string.playback_rate, RecorderActivity.getPlaybackRates()[position]));

		}else {
			RecorderActivity.setSelectedDuration(activity, RecorderActivity.getDurations()[position]);
			// Position 0 is shown with the recording_infinity string instead of a formatted
			// duration.
			if(position == 0) {
                activity.infoLabel.setText(activity.getString(R.string.recording_infinity));
			}else {
                activity.infoLabel.setText(TimeFormatter.format(RecorderActivity.getDurations()[position]));
			}
		}
        activity.optionList.postDelayed(new HideOptionPanelRunnable(this), 100);
	}
	
}
