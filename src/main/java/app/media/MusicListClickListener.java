/*
 * When clicked, opens the music list screen from the video editor.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lordevan.hyperlapse.activity.MusicListActivity_;
import com.lordevan.hyperlapse.activity.VideoEditActivity_;

public final class MusicListClickListener implements View.OnClickListener {

    private VideoEditActivity_ activity;

    public MusicListClickListener(VideoEditActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MusicListActivity_.IntentBuilder_ builder = MusicListActivity_.intentBuilder(activity);
        Context _context = builder.context;
        Intent _intent = builder.intent;
        // With an Activity context, the screen is launched for a result with request code 1001, so
        // the result returns to that activity. A plain Context can only start the screen without a
        // result.
        if (_context instanceof Activity) {
            ((Activity) _context).startActivityForResult(_intent, 1001);
        } else {
            _context.startActivity(_intent);
        }
    }
}
