/*
 * Click listener that opens the recorder screen: each click builds a RecorderActivity_ intent from
 * the stored main activity and starts it through the builder's context.
 */
package app.media;

import android.view.View;

import com.lordevan.hyperlapse.MainActivity_;
import com.lordevan.hyperlapse.activity.RecorderActivity_;

public final class RecorderStarter implements View.OnClickListener {
    private MainActivity_ activity;

    public RecorderStarter(MainActivity_ context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        RecorderActivity_.IntentBuilder_ builder;
        (builder = RecorderActivity_.intent(activity)).context.startActivity(builder.intent);
    }
}
