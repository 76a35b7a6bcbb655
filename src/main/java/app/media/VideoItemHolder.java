package app.media;

import android.view.View;
import android.widget.PopupMenu;

import com.lordevan.timemovie.R;

/**
 * The "more" button of both halves of a row: pops up the clip's menu for the half whose video the
 * button carries as its tag.
 */
final class VideoItemHolder implements View.OnClickListener {
    final VideoListItemView view;

    VideoItemHolder(VideoListItemView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // Compared by reference: any tag other than the very rightVideo object opens the left
        // half's menu.
        boolean right = v.getTag() == view.rightVideo;
        // The menu is kept on the view, so the view can reach it later.
        view.popupMenu = new PopupMenu(view.getContext(), v);
        view.popupMenu.inflate(R.menu.video_list_item);
        view.popupMenu.setOnMenuItemClickListener(new VideoItemMenuListener(this, right ? view.rightPosition : view.leftPosition, right));
        view.popupMenu.show();
    }
}
