/*
 * Click handler that logs the click under the recorder's log tag and then opens the duration
 * picker on the given activity; it does nothing else.
 */
package app.media;

import android.util.Log;
import android.view.View;

import com.lordevan.hyperlapse.activity.RecorderActivity;
import com.lordevan.hyperlapse.activity.RecorderActivity_;

public final class RecordButtonClickListener implements View.OnClickListener {

    private RecorderActivity_ activity;

    public RecordButtonClickListener(RecorderActivity_ activity){
        this.activity = activity;
    }

	@Override
	public final void onClick(View v) {
		Log.i(RecorderActivity.getLogTag(),"Click Duration");
		RecorderActivity.showDurationPicker(activity);
	}

}
