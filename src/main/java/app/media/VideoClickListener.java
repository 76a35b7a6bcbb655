/*
 * Opens the video editor for the VideoInfo stored as the clicked view's tag, but only after
 * CodecSupport reports the file as decodable; otherwise a short toast says the media is not
 * supported. A view with no tag does nothing.
 */
package app.media;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordevan.hyperlapse.activity.VideoEditActivity_;
import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.timemovie.R;

import java.io.File;

final class VideoClickListener implements View.OnClickListener {
    private VideoListItemView owner;

    VideoClickListener(VideoListItemView view) {
        this.owner = view;
    }

    @Override
    public final void onClick(View view) {
        VideoListLoader.VideoInfo video = (VideoListLoader.VideoInfo) view.getTag();
        if (video == null) {
            return;
        }

        File file = new File(video.fullPath);
        boolean b = CodecSupport.canDecodeFile(video.fullPath, 1);
        if (!b) {
            Toast.makeText(AppGlobals.appContext, R.string.croptrim_msg_not_supported_media, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(owner.getContext(), VideoEditActivity_.class);
        // The VideoInfo travels as the "video_data" extra, which the putExtra overloads allow only
        // for Serializable or Parcelable values.
        intent.putExtra("video_data", video);
        owner.getContext().startActivity(intent);
    }
}
