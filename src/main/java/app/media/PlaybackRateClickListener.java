/*
 * On click, hides the editor's option panel when one exists and shows a list dialog of playback
 * rates under a custom title.
 */
package app.media;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lordevan.hyperlapse.activity.VideoEditActivity;
import com.lordevan.hyperlapse.activity.VideoEditActivity_;
import com.lordevan.timemovie.R;

public final class PlaybackRateClickListener implements View.OnClickListener {

    private VideoEditActivity_ activity;

    public PlaybackRateClickListener(VideoEditActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.optionPanel != null) {
            this.activity.optionPanel.hide();
        }
        VideoEditActivity_ videoEditActivity = this.activity;
        // The title view is inflated with no parent, and its subtitle shows the rate description
        // parsed as HTML.
        View view = videoEditActivity.getLayoutInflater().inflate(R.layout.dialog_title_view, null);
        ((TextView) view.findViewById(R.id.subTitle)).setText(Html.fromHtml(videoEditActivity.getString(R.string.playback_rate_desc)));
        // The dialog lists the static rate labels, and each item choice goes to a
        // PlaybackRateDialogListener bound to the same activity.
        new AlertDialog.Builder(videoEditActivity).setCustomTitle(view).setItems(VideoEditActivity.playbackRateLabels, new PlaybackRateDialogListener(videoEditActivity)).create().show();
    }
}
