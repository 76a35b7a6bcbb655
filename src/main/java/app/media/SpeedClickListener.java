/*
 * Logs the click and asks the recorder activity to show its playback rate options.
 */
package app.media;

import android.util.Log;
import android.view.View;

import com.lordevan.hyperlapse.activity.RecorderActivity;
import com.lordevan.hyperlapse.activity.RecorderActivity_;

public final class SpeedClickListener implements View.OnClickListener {

    private RecorderActivity_ activity;

    public SpeedClickListener(RecorderActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Log.i(RecorderActivity.getLogTag(), "Click Speed");
        // The listener keeps no state of its own: each click calls the static RecorderActivity
        // helper with the stored activity.
        RecorderActivity.showPlaybackRateOptions(this.activity);
    }
}
