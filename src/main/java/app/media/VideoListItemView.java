/*
 * List row that shows up to two videos side by side, in left and right containers that
 * AndroidAnnotations injects from the video_list_item layout. setVideoInfo records the row
 * position and binds each non-null VideoInfo into its container. A missing side is hidden, and the
 * side fields keep values from an earlier bind, as noted below. Each bound container and its
 * "more" view carry the VideoInfo as a tag, which handlers such as VideoClickListener and
 * VideoLongClickListener read back. Long clicks report the row position and a side position to the
 * ItemActionListener set through setOnDeleteListener.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.timemovie.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.video_list_item)
public class VideoListItemView extends LinearLayout {
    private int position;
    private ItemActionListener deleteListener;

    @ViewById(R.id.left)
    ViewGroup leftContainer;
    @ViewById(R.id.right)
    ViewGroup rightContainer;

    VideoListLoader.VideoInfo leftVideo;
    VideoListLoader.VideoInfo rightVideo;

    int leftPosition;
    int rightPosition;

    PopupMenu popupMenu;
    /**
     * Click handler that opens the editor for the video tagged on the clicked view, with this row
     * as its owner.
     */
    VideoClickListener leftLongClickListener = new VideoClickListener(this);
    /**
     * Long-click handler that reports this row's position and the side's stored position to the
     * delete listener.
     */
    VideoLongClickListener rightLongClickListener = new VideoLongClickListener(this);
    VideoItemHolder moreClickListener = new VideoItemHolder(this);

    /**
     * These static accessors let the package's listener classes read the private listener and
     * position.
     */
    public static ItemActionListener getDeleteListener(VideoListItemView view) {
        return view.deleteListener;
    }

    public static int getPosition(VideoListItemView view) {
        return view.position;
    }

    public VideoListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoListItemView(Context context) {
        super(context);
    }

    public void setOnDeleteListener(ItemActionListener listener) {
        deleteListener = listener;
    }

    /**
     * leftPosition and rightPosition change only for a non-null side, so a hidden side keeps the
     * value from an earlier bind.
     */
    public void setVideoInfo(int position, VideoListLoader.VideoInfo leftInfo, int leftPosition, VideoListLoader.VideoInfo rightInfo, int rightPosition) {
        this.position = position;

        // Both video fields are cleared first, so a side left empty does not keep the VideoInfo of
        // a reused row.
        leftVideo = null;
        rightVideo = null;

        if (leftInfo != null) {
            leftContainer.setVisibility(View.VISIBLE);
            bindVideoInfo(leftInfo, false);
            this.leftPosition = leftPosition;
        } else {
            // INVISIBLE keeps the hidden side's space, so a lone left video stays at half width.
            leftContainer.setVisibility(View.INVISIBLE);
        }
        if (rightInfo != null) {
            rightContainer.setVisibility(View.VISIBLE);
            bindVideoInfo(rightInfo, true);
            this.rightPosition = rightPosition;
        } else {
            rightContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the container and video field for the side, then fills the thumbnail, name, duration,
     * size and resolution views found by id inside that container.
     */
    private void bindVideoInfo(VideoListLoader.VideoInfo videoInfo, boolean right) {
        ViewGroup container;
        if (right) {
            container = rightContainer;
            rightVideo = videoInfo;
        } else {
            container = leftContainer;
            leftVideo = videoInfo;
        }

        RemoteImageView thumbnail = (RemoteImageView) container.findViewById(R.id.thumbnail);
        thumbnail.setImageUri(Uri.parse("file://" + videoInfo.filePath));

        TextView filename = (TextView) container.findViewById(R.id.filename);
        // Every occurrence of the external storage root is removed, so with root /sdcard the path
        // "/sdcard/Movies/a.mp4" shows as "/Movies/a.mp4".
        String output = videoInfo.fullPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        filename.setText(output);

        TextView duration = (TextView) container.findViewById(R.id.duration);
        duration.setText(String.format("%s", TimeFormatter.format(videoInfo.duration)));

        TextView size = (TextView) container.findViewById(R.id.size);
        // Bytes are divided by 1024 twice and shown with one decimal in the default locale, so
        // 5,242,880 bytes shows "5.0MB".
        size.setText(String.format("%.1fMB", videoInfo.size / 1024f / 1024f));

        container.findViewById(R.id.more).setTag(videoInfo);

        // rotated videos show their dimensions swapped
        if (videoInfo.rotation == 90 || videoInfo.rotation == 270) {
            TextView resolution = (TextView) container.findViewById(R.id.resolution);
            resolution.setText(String.format("%dx%d", videoInfo.height, videoInfo.width));
        } else {
            TextView resolution = (TextView) container.findViewById(R.id.resolution);
            resolution.setText(String.format("%dx%d", videoInfo.width, videoInfo.height));
        }
        // The container's tag is what VideoLongClickListener reads on a long click.
        container.setTag(videoInfo);
    }

    /**
     * The last row gets 22dp of bottom padding, converted with the display density (44px at
     * density 2.0); other rows reset it to zero so a reused row loses it.
     */
    public void setLastItemView(boolean last) {
        if (last)
            setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()));
        else
            setPadding(0, 0, 0, 0);
    }

    /**
     * Callbacks that take the row position and a sub index; VideoLongClickListener passes the
     * stored left or right position as that sub index.
     */
    public interface ItemActionListener {

        void onItemSelected(int position, int subIndex);

        void onItemDeleted(int position, int subIndex);

        void onItemShared(int position, int subIndex);

        void onItemEdited(int position, int subIndex);

        void onItemPlayed(int position, int subIndex);

        void onItemLongClick(int position, int subIndex);

        void onItemOpened(int position, int subIndex);

        void onItemCropped(int position, int subIndex);

        void onItemRenamed(int position, int subIndex, String filename);

        void onKakao(int position, int subIndex);

        void onKakaoStory(int position, int subIndex);

        void onFacebook(int position, int subIndex);

        void onInstagram(int position, int subIndex);
    }
}
