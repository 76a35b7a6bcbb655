/*
 * Shows saved clips as an expandable list: each VideoGroup from the loader is a group, and its
 * clips are paired into rows of two. Clips live in one flat videos list in group order, so a row's
 * clips are found by adding up the counts of the groups before it. The static confirmAction,
 * performAction and dismissAction helpers act on a clip by its flat index: sharing it, playing it,
 * or passing a delete to the DialogOwner that every row gets as its delete listener.
 */
package app.media;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.timemovie.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The video list: one group a day, two clips a row. Rows get the group position and, for each
 * half, the clip's index in the flat videos list; their callbacks go to one DialogOwner.
 */
public class VideoGroupAdapter extends BaseExpandableListAdapter {
    Context context;
    ExpandableListView listView;
    ArrayList groups;
    ArrayList videos;
    VideoListLoader emptyHolder;
    private DialogOwner owner = new DialogOwner(this);

    public VideoGroupAdapter(Context context, ExpandableListView listView, VideoListLoader loader) {
        this.context = context;
        this.listView = listView;
        // These are the loader's own lists, not copies: the group counts, added up in order, must
        // match the videos list or the index math below reads past its end.
        this.groups = loader.groups;
        this.videos = loader.videos;
        this.emptyHolder = loader;
    }

    /**
     * Shares the clip at index: a package name sends it to that app (a toast when it is not
     * installed), null offers the chooser.
     */
    static void confirmAction(VideoGroupAdapter adapter, int groupPosition, int index, String packageName) {
        // index is a flat position in videos, not a row or child position; an out-of-range index
        // throws from get.
        VideoListLoader.VideoInfo info = (VideoListLoader.VideoInfo) adapter.videos.get(index);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(info.fullPath)));
        // Null means the user picks: the chooser wraps the same send intent, titled with
        // video_share_title.
        if (packageName == null) {
            adapter.context.startActivity(Intent.createChooser(intent, adapter.context.getString(R.string.video_share_title)));
            return;
        }
        // Pinning the package targets one app; if none handles the intent, startActivity throws
        // ActivityNotFoundException, caught below.
        intent.setPackage(packageName);
        try {
            adapter.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(AppGlobals.appContext, R.string.video_app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Plays the clip at index in a video player. */
    static void performAction(VideoGroupAdapter adapter, int groupPosition, int index) {
        VideoListLoader.VideoInfo info = (VideoListLoader.VideoInfo) adapter.videos.get(index);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set together because setData alone would clear the type and setType
        // alone would clear the data.
        intent.setDataAndType(Uri.fromFile(new File(info.fullPath)), "video/*");
        try {
            adapter.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(AppGlobals.appContext, R.string.video_app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Asks to delete the clip at index. */
    static void dismissAction(VideoGroupAdapter adapter, int groupPosition, int index) {
        adapter.owner.onItemDeleted(groupPosition, index);
    }

    /**
     * Flat index of a group's first clip, the sum of the counts of all groups before it. For
     * counts 3, 2, 4, firstIndex(2) = 3 + 2 = 5; firstIndex(0) = 0, and firstIndex(groups.size())
     * is the total clip count. It walks the groups on each call, so its cost grows with
     * groupPosition.
     */
    private int firstIndex(int groupPosition) {
        int index = 0;
        for (int i = 0; i < groupPosition; i++) {
            index += ((VideoListLoader.VideoGroup) groups.get(i)).count;
        }
        return index;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Two clips a row, rounded up: a count of 5 gives (5 + 1) / 2 = 3 rows, the last holding
        // one clip; a count of 0 gives 0.
        return (((VideoListLoader.VideoGroup) groups.get(groupPosition)).count + 1) / 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the row's left clip only; the right one is looked up in getChildView.
        return videos.get(firstIndex(groupPosition) + childPosition * 2);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups; hasStableIds returning false tells the list not to rely on
        // them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view is reused as is and only a new one gets its padding, so setText
        // below must run in both cases.
        TextView title = (TextView) convertView;
        if (title == null) {
            title = new TextView(context);
            // 8 dp in pixels for this screen; the left side gets four times that, 32 dp.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            title.setPadding(padding * 4, padding, padding, padding);
        }
        VideoListLoader.VideoGroup group = (VideoListLoader.VideoGroup) groups.get(groupPosition);
        title.setText(context.getString(R.string.video_group_title, group.title, group.count));
        return title;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        VideoListItemView view = (VideoListItemView) convertView;
        if (view == null) {
            view = VideoListItemView_.create(context);
        }
        // end is one past this group's last clip and bounds the right half. With counts 3, 2, row
        // 1 of group 0 has left 2, right 3 and end 3, so the right clip is null while index 3 is
        // still passed.
        int end = firstIndex(groupPosition + 1);
        int left = firstIndex(groupPosition) + childPosition * 2;
        int right = left + 1;
        view.setVideoInfo(groupPosition, (VideoListLoader.VideoInfo) videos.get(left), left,
                right < end ? (VideoListLoader.VideoInfo) videos.get(right) : null, right);
        view.setOnDeleteListener(owner);
        // Only the final row of the final group is flagged.
        view.setLastItemView(isLastChild && groupPosition == groups.size() - 1);
        return view;
    }
}
