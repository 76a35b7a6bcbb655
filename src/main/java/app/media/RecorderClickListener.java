/*
 * Click listener tied to one RecorderActivity_. Every click hides that activity's option panel
 * through the static RecorderActivity.hideOptionPanel, whichever view was clicked.
 */
package app.media;

import android.view.View;

import com.lordevan.hyperlapse.activity.RecorderActivity;
import com.lordevan.hyperlapse.activity.RecorderActivity_;

public final class RecorderClickListener implements View.OnClickListener
{
    private RecorderActivity_ activity;

    public RecorderClickListener(RecorderActivity_ activity)
    {
        this.activity = activity;
        return;
    }

    @Override
    public final void onClick(View view)
    {
        RecorderActivity.hideOptionPanel(this.activity);
        return;
    }
}
