/*
 * Long-click handler for a video container. When the view carries a VideoInfo tag and a listener
 * is set, it calls onItemLongClick with the row position and the matching side position. It always
 * returns true, which consumes the long click even without a tag.
 */
package app.media;

import android.view.View;

import com.lordevan.hyperlapse.adapter.VideoListLoader;

final class VideoLongClickListener implements View.OnLongClickListener {
    private VideoListItemView owner;

    VideoLongClickListener(VideoListItemView view) {
        this.owner = view;
    }

    @Override
    public final boolean onLongClick(View view) {
        VideoListLoader.VideoInfo videoInfo = (VideoListLoader.VideoInfo) view.getTag();
        if (videoInfo != null) {
            // Any view other than the left container counts as the right side.
            int i = view == this.owner.leftContainer ? this.owner.leftPosition : this.owner.rightPosition;
            if (VideoListItemView.getDeleteListener(this.owner) != null) {
                VideoListItemView.getDeleteListener(this.owner).onItemLongClick(VideoListItemView.getPosition(this.owner), i);
            }
        }
        return true;
    }
}
