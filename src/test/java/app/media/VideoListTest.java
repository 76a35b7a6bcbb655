/*
 * Covers the saved-video list: grouping and order, thumbnails and durations, rename, delete, share
 * and opening the editor. setUp fakes the media store with a provider whose rows are a static set
 * of paths. It writes empty clip files with chosen modification times and shadow metadata, then
 * opens the list from the recorder's button. Tests read the adapter's groups and videos lists and
 * the row views it builds directly. They answer dialogs and popup menus through Robolectric's
 * shadows.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lordevan.hyperlapse.activity.RecorderActivity_;
import com.lordevan.hyperlapse.activity.VideoEditActivity_;
import com.lordevan.hyperlapse.activity.VideoListActivity_;
import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.timemovie.R;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The video list, opened from the recorder: three clips, two saved on one day and one two days
 * before, so the first day's row holds two clips and the other day's row one.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    private File newest, middle, oldest;
    private VideoListActivity_ list;
    private VideoGroupAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Inline background execution makes the list's loading finish before setUp reads the
        // adapter; tearDown restores the default executor.
        BackgroundExecutor.setExecutor(Runnable::run);
        // paths is static, so rows left by an earlier test are cleared before the provider is
        // registered under the media store authority.
        MediaRows.paths.clear();
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtils.resetExternalPath();
        String base = StorageUtils.getBaseFolder(RuntimeEnvironment.getApplication());
        // Modification times put newest on day 10 at hour 12, middle on day 10 at hour 9 and
        // oldest on day 8 at hour 12, so newest and middle share a day and sort in that order.
        newest = clip(base, "newest.mp4", 10, 12);
        oldest = clip(base, "oldest.mp4", 8, 12);
        middle = clip(base, "middle.mp4", 10, 9);

        RecorderActivity_ recorder = Robolectric.buildActivity(RecorderActivity_.class).setup().get();
        // The list is opened with the exact intent that the recorder's video_list button starts.
        recorder.findViewById(R.id.video_list).performClick();
        Intent intent = shadowOf(recorder).getNextStartedActivity();
        list = Robolectric.buildActivity(VideoListActivity_.class, intent).setup().get();
        idle();
        adapter = (VideoGroupAdapter) list.listView.getExpandableListAdapter();
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    /**
     * Writes an empty file. The shadow retriever reports a 61000 ms duration, a width of 640 and a
     * 64x48 frame for the path, and the path becomes a media row.
     */
    private static File clip(String base, String name, int day, int hour) throws Exception {
        File file = new File(base, name);
        new FileOutputStream(file).close();
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.JUNE, day, hour, 0);
        // The modification time decides each clip's place in the order and its day group.
        file.setLastModified(time.getTimeInMillis());
        MediaRows.paths.add(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return file;
    }

    private static int mediaRows(File file) {
        // 1 while the provider still holds a row for the file's path, else 0.
        return MediaRows.paths.contains(file.getPath()) ? 1 : 0;
    }

    /** The media store's video rows, as their "_data" paths. */
    public static class MediaRows extends ContentProvider {
        /**
         * Shared between the provider instance Robolectric creates and the test, which seeds and
         * reads it directly.
         */
        static final Set<String> paths = new HashSet<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries return no cursor; only delete and update are used by these tests.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The row to delete is named by the first selection argument, compared as the exact
            // path; 1 means a row was removed.
            return paths.remove(args[0]) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // A rename must name the old path in args[0] and carry the new one under DATA. It
            // counts as 1 row only if the old path was present and the new one was not; when the
            // old path is missing, nothing is added.
            return paths.remove(args[0]) && paths.add(values.getAsString(MediaStore.Video.Media.DATA)) ? 1 : 0;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoListItemView row(int group) {
        // Builds a fresh view for the first row of the given day group, since no convert view is
        // passed.
        return (VideoListItemView) adapter.getChildView(group, 0, true, null, list.listView);
    }

    /**
     * Opens the popup from the container's more button and calls its listener with the item of the
     * given id, as a tap on that item would.
     */
    private void menu(View more, int action) {
        more.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        idle();
    }

    /**
     * Clicks the given button on whichever dialog was shown last, then drains the main looper.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void savedClipsListNewestFirstByDayWithThumbnails() {
        // Two day groups; the first holds a single row, which pairs that day's two clips left and
        // right.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        // videos lists every clip newest first, across groups.
        assertEquals(newest.getPath(), ((VideoListLoader.VideoInfo) adapter.videos.get(0)).fullPath);
        assertEquals(middle.getPath(), ((VideoListLoader.VideoInfo) adapter.videos.get(1)).fullPath);
        assertEquals(oldest.getPath(), ((VideoListLoader.VideoInfo) adapter.videos.get(2)).fullPath);
        VideoListItemView row = row(0);
        assertEquals(middle.getPath(), row.rightVideo.fullPath);
        // The left clip's filePath names a non-empty file, even though every clip file was created
        // empty.
        assertTrue(new File(row.leftVideo.filePath).length() > 0);
        // 61000 ms is one minute and one second, shown as 01:01.
        assertEquals("01:01", ((TextView) row.leftContainer.findViewById(R.id.duration)).getText().toString());
        // The older day has one clip, so its row's right half is invisible but keeps its space.
        assertEquals(View.INVISIBLE, row(1).rightContainer.getVisibility());
        assertEquals(View.GONE, list.emptyText.getVisibility());
    }

    @Test
    public void renameIgnoresAnEmptyNameAndRenamesTheFile() {
        // The middle clip is the right half of the first row.
        menu(row(0).rightContainer, R.id.actionRename);
        InputDialogFragment dialog = (InputDialogFragment) list.getSupportFragmentManager().findFragmentByTag("InputDialogFragment");
        // The dialog starts with the file name without its .mp4 extension.
        assertEquals("middle", dialog.inputField.getText().toString());
        // An empty name leaves the dialog showing and the file in place.
        dialog.inputField.setText("");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(middle.exists());

        dialog.inputField.setText("renamed");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The .mp4 extension is added back, and the adapter entry and the media row follow the new
        // path.
        File renamed = new File(middle.getParent(), "renamed.mp4");
        assertTrue(renamed.exists());
        assertFalse(middle.exists());
        assertEquals(renamed.getPath(), ((VideoListLoader.VideoInfo) adapter.videos.get(1)).fullPath);
        assertEquals(1, mediaRows(renamed));
    }

    @Test
    public void longPressDeleteRemovesTheFileItsRowAndTheEmptiedGroup() {
        // The oldest clip's long press is answered on the latest dialog with the negative button,
        // then on the latest dialog with the positive one.
        row(1).leftContainer.performLongClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(oldest.exists());
        // Removing the only clip of its day drops that group as well.
        assertEquals(2, adapter.videos.size());
        assertEquals(1, adapter.getGroupCount());

        // Deleting through the popup menu also takes a positive answer; the remaining group's
        // count falls to 1, and neither deleted path keeps a media row.
        menu(row(0).rightContainer, R.id.actionDelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(middle.exists());
        assertEquals(1, ((VideoListLoader.VideoGroup) adapter.groups.get(0)).count);
        assertEquals(0, mediaRows(middle) + mediaRows(oldest));
    }

    @Test
    public void shareSendsTheVideoFile() {
        menu(row(0).rightContainer, R.id.actionShare);
        // Share starts a chooser whose wrapped intent sends the clip as a video/mp4 stream with
        // its file URI.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(middle), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapOpensTheEditorOnlyForADecodableClip() {
        // The oldest clip has no track registered with the shadow extractor, so no activity starts
        // and the not-supported toast shows.
        row(1).leftContainer.performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.croptrim_msg_not_supported_media), ShadowToast.getTextOfLatestToast());

        // Giving newest an AVC track of 61000000 microseconds, the same 61 s, lets a tap open the
        // editor with the clip in the video_data extra.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        format.setLong(MediaFormat.KEY_DURATION, 61000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(newest.getPath()), format, new byte[16]);
        row(0).leftContainer.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoEditActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(newest.getPath(), ((VideoListLoader.VideoInfo) intent.getSerializableExtra("video_data")).fullPath);
    }
}
