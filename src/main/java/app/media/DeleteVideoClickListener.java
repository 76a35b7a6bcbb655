/*
 * Dialog button handler that deletes one video: the file on disk, its entry in the videos list,
 * one from its group's count, and its MediaStore row. Here groupPosition indexes videos and
 * childPosition indexes adapter.groups. The adapter's lists and views are changed directly and
 * then refreshed, so everything happens on the thread that delivers the dialog click.
 */
package app.media;

import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.timemovie.R;

import java.io.File;
import java.util.ArrayList;

final class DeleteVideoClickListener implements DialogInterface.OnClickListener {

    private VideoGroupAdapter adapter;
    private ArrayList videos;
    private int groupPosition;
    private int childPosition;

    DeleteVideoClickListener(VideoGroupAdapter videoGroupAdapter, ArrayList mVideos2, int mPosition, int position) {
        adapter = videoGroupAdapter;
        videos = mVideos2;
        groupPosition = mPosition;
        childPosition = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Guards against a stale index, for example a second click after the list has already
        // shrunk; in that case nothing is deleted.
        if (videos.size() <= groupPosition) {
            return;
        }

        VideoListLoader.VideoInfo info = (VideoListLoader.VideoInfo) videos.get(groupPosition);
        File targetFile = new File(info.fullPath);
        // A file that is already missing counts as deleted. Only a failed delete aborts, with a
        // toast, and in that case no list, count or MediaStore row is touched.
        if (targetFile.exists()) {
            if (!targetFile.delete()) {
                Toast.makeText(AppGlobals.appContext, R.string.file_cannot_delete, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        VideoListLoader.VideoGroup videoGroup = (VideoListLoader.VideoGroup) adapter.groups.get(childPosition);
        videoGroup.count--;
        boolean collapseGroup = false;
        // A group whose count drops from 1 to 0 is removed from the adapter. Once no groups are
        // left, the list is hidden and the empty text is shown instead.
        if (videoGroup.count <= 0) {
            adapter.groups.remove(childPosition);
            collapseGroup = true;
        }

        if (adapter.groups.size() == 0) {
            if (adapter.emptyHolder != null) {
                adapter.emptyHolder.container.listView.setVisibility(View.GONE);
                adapter.emptyHolder.container.emptyText.setVisibility(View.VISIBLE);
            }
        }
        videos.remove(groupPosition);
        adapter.notifyDataSetChanged();
        adapter.listView.invalidateViews();
        // After a group has been removed, collapsing and re-expanding the last remaining group
        // forces the expandable list to lay out its children again.
        if (collapseGroup) {
            int count = adapter.getGroupCount();
            if (count > 0) {
                adapter.listView.collapseGroup(count - 1);
                adapter.listView.expandGroup(count - 1);
            }
        }

        // The MediaStore row is matched by its _data column against the file path. It is deleted
        // even when the file was already gone from disk.
        adapter.context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
                new String[] { info.fullPath });
    }
}
