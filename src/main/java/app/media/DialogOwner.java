/*
 * Each row action of the video list either shows a dialog whose buttons are separate listener
 * objects, or calls VideoGroupAdapter's static confirmAction or performAction directly. The
 * adapter holds the shared state: its context builds every dialog, and its videos list, indexed by
 * subIndex, supplies the clip. The select, edit, open and crop actions do nothing. Renaming
 * changes the file on disk first, and only then the media store row and the in-memory path, so a
 * failed rename leaves all three unchanged.
 */
package app.media;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.timemovie.R;

import java.io.File;

/**
 * The row callbacks of the video list, one per adapter: position is the group, subIndex the clip's
 * index in the adapter's videos. Builds the dialogs for delete, KakaoTalk and the long press.
 */
final class DialogOwner implements VideoListItemView.ItemActionListener {
    VideoGroupAdapter adapter;

    DialogOwner(VideoGroupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(int position, int subIndex) {
    }

    @Override
    public void onItemDeleted(int position, int subIndex) {
        // Nothing is deleted here; only the positive button's listener acts, and it receives the
        // adapter, its videos list, subIndex and position.
        new AlertDialog.Builder(adapter.context).setTitle(R.string.common_notice).setMessage(R.string.video_delete_confirm)
                .setPositiveButton(R.string.common_ok, new DeleteVideoClickListener(adapter, adapter.videos, subIndex, position))
                .setNegativeButton(R.string.common_cancel, new NoOpClickListener(this)).show();
    }

    @Override
    public void onItemShared(int position, int subIndex) {
        // A null package leaves the choice of target to confirmAction; the named share actions
        // below pass a package name instead.
        VideoGroupAdapter.confirmAction(adapter, position, subIndex, null);
    }

    @Override
    public void onItemEdited(int position, int subIndex) {
    }

    @Override
    public void onItemPlayed(int position, int subIndex) {
        // Playing skips any dialog.
        VideoGroupAdapter.performAction(adapter, position, subIndex);
    }

    /** Offers share, play and delete for the pressed clip. */
    @Override
    public void onItemLongClick(int position, int subIndex) {
        // subIndex must be a valid index into adapter.videos, and the cast requires every item
        // there to be a VideoInfo.
        VideoListLoader.VideoInfo info = (VideoListLoader.VideoInfo) adapter.videos.get(subIndex);
        new AlertDialog.Builder(adapter.context).setTitle(new File(info.fullPath).getName())
                .setPositiveButton(R.string.video_menu_share, new ConfirmClickListener(this, position, subIndex))
                .setNeutralButton(R.string.video_menu_play, new ActionClickListener(this, position, subIndex))
                .setNegativeButton(R.string.video_menu_delete, new DismissActionClickListener(this, position, subIndex)).show();
    }

    @Override
    public void onItemOpened(int position, int subIndex) {
    }

    @Override
    public void onItemCropped(int position, int subIndex) {
    }

    /**
     * Renames the clip's file, keeping its extension, then its media store row and the list; a
     * name already taken or a failed rename toasts.
     */
    @Override
    public void onItemRenamed(int position, int subIndex, String filename) {
        VideoListLoader.VideoInfo info = (VideoListLoader.VideoInfo) adapter.videos.get(subIndex);
        File file = new File(info.fullPath);
        String name = file.getName();
        // Example: renaming a.b.mp4 to trip gives trip.mp4 in the same folder, because lastIndexOf
        // keeps only the last extension; a name with no dot gets none.
        int dot = name.lastIndexOf('.');
        File renamed = new File(file.getParentFile(), filename + (dot != -1 ? name.substring(dot) : ""));
        // An existing target is refused before renameTo runs; a false return from renameTo covers
        // any other failure.
        if (renamed.exists() || !file.renameTo(renamed)) {
            Toast.makeText(AppGlobals.appContext, R.string.file_cannot_change_name, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        // The row is matched by its old path in _data, so this update must run before
        // info.fullPath changes below.
        values.put(MediaStore.Video.Media.DATA, renamed.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, renamed.getName());
        adapter.context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, "_data=?",
                new String[] { info.fullPath });
        // notifyDataSetChanged redraws the rows so they show the new name.
        info.fullPath = renamed.getAbsolutePath();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onKakao(int position, int subIndex) {
        // This share only shows a notice; KakaoLaunchListener acts on OK.
        new AlertDialog.Builder(adapter.context).setTitle(R.string.common_notice).setMessage(R.string.video_kakao_notice)
                .setPositiveButton(R.string.common_ok, new KakaoLaunchListener(this, position, subIndex))
                .setNegativeButton(R.string.common_cancel, new NoOpClickListener(this)).show();
    }

    @Override
    public void onKakaoStory(int position, int subIndex) {
        // These three share actions differ only in the package name they pass to confirmAction.
        VideoGroupAdapter.confirmAction(adapter, position, subIndex, "com.kakao.story");
    }

    @Override
    public void onFacebook(int position, int subIndex) {
        VideoGroupAdapter.confirmAction(adapter, position, subIndex, "com.facebook.katana");
    }

    @Override
    public void onInstagram(int position, int subIndex) {
        VideoGroupAdapter.confirmAction(adapter, position, subIndex, "com.instagram.android");
    }
}
