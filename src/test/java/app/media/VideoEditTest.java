/*
 * Exercises the video editor activity under Robolectric. The editor is opened with a generated
 * clip, passed the way the video list passes one. setUp installs copying codec shadows, makes
 * AndroidAnnotations background tasks run inline and registers an event recorder on the default
 * bus. tearDown undoes these process-wide settings so the next test starts from the defaults.
 * Tests drive the screen through its views. They read results from the activity's timeline, its
 * player and the ClipMerger that a save click leaves pending. The run helper lets real worker
 * threads and the paused main looper advance together.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lordevan.hyperlapse.activity.MusicListActivity_;
import com.lordevan.hyperlapse.activity.VideoEditActivity;
import com.lordevan.hyperlapse.activity.VideoEditActivity_;
import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.hyperlapse.event.EncodingEvent;
import com.lordevan.timemovie.R;

import de.greenrobot.event.EventBus;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClipMergerTest.TimedExtractor.class)
public class VideoEditTest {
    /** Records the encoding events on the bus. */
    public static class Events {
        /**
         * Event type codes in the order the bus delivered them; tests read the first and last
         * entries and search the rest.
         */
        final List<Integer> types = new ArrayList<>();

        /**
         * EventBus in this package finds subscriber methods by the name onEvent and the parameter
         * type, so this method must stay public and keep that name.
         */
        public void onEvent(EncodingEvent event) {
            types.add(event.type);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Events events = new Events();
    private ActivityController<VideoEditActivity_> controller;
    private VideoEditActivity_ activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CodecSupport.codecType = 21;
        // The copy codec passes each input buffer through unchanged, so encoding and decoding need
        // no real compression; the decoder's 768 bytes equal 32 * 16 * 3 / 2 for the 32x16 frames
        // of the clip.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(115200, 115200, copy));
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(768, 768, copy));
        // Runs every BackgroundExecutor task inline on the calling thread, so work the activity
        // hands off has finished when the triggering call returns; the setting is static, hence
        // the reset in tearDown.
        BackgroundExecutor.setExecutor(Runnable::run);
        // The default bus outlives the test, so this same instance is unregistered in tearDown or
        // it would keep collecting events from later tests.
        EventBus.getDefault().register(events);
        // A 3 s clip of 32x16 frames, as the video list hands it over.
        VideoListLoader.VideoInfo video = new VideoListLoader.VideoInfo();
        video.fullPath = ClipMergerTest.clip(tmp.getRoot(), "clip.mp4", 90);
        video.duration = 3000;
        // setup() takes the activity through create, start and resume with the clip in the
        // video_data extra.
        controller = Robolectric.buildActivity(VideoEditActivity_.class,
                new Intent().putExtra("video_data", video)).setup();
        activity = controller.get();
        // The resolution preference is written after setup, so only code that reads it once the
        // activity is running sees the value 3.
        activity.getSharedPreferences("Hyperlapse", 0).edit().putInt("resolution", 3).commit();
        // Drains main-looper tasks posted during startup before any test inspects the screen.
        idle();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // Walks the activity through the rest of its lifecycle so its own teardown runs before the
        // next test builds another.
        controller.pause().stop().destroy();
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each 50 ms step sleeps in real time for the worker threads, then moves the paused main
     * looper's clock by the same amount and runs what falls due; a length that is not a multiple
     * of 50 rounds up, so run(120) takes three steps, 150 ms.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private VideoPlayer player() {
        return VideoEditActivity.getPlayer(activity);
    }

    /**
     * The click leaves a ClipMerger as the activity's pending task, and tests read its settings
     * straight after the click.
     */
    private ClipMerger save() {
        activity.findViewById(R.id.save).performClick();
        return (ClipMerger) VideoEditActivity.getPendingTask(activity);
    }

    @Test
    public void openedClipShowsTrimBarAtItsLength() {
        // maxTime and endTime both take the 3000 ms given as the clip's duration, and the trim
        // starts at 0.
        assertEquals(3000, activity.timeline.maxTime);
        assertEquals(0, activity.timeline.startTime);
        assertEquals(3000, activity.timeline.endTime);
        assertEquals(activity.timeline.trackLayout.getChildCount(), 8);
        // A video thread already exists after opening, before any play click.
        assertNotNull(player().videoThread);
    }

    @Test
    public void startHandleDragMovesTrimStartAndPlaybackStaysInRange() throws Exception {
        // About 300 ms of playback, so the drag below interrupts a playing preview.
        activity.findViewById(R.id.play).performClick();
        run(300);
        long t = SystemClock.uptimeMillis();
        View handle = activity.findViewById(R.id.leftHandle);
        // The move goes to half the track's width, so the trim start lands near half of 3000 ms,
        // i.e. 1500; the test accepts 1400 to 1600.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, activity.timeline.trackLayout.getWidth() / 2f, 0, 0));
        long start = activity.timeline.startTime;
        assertTrue(start > 1400 && start < 1600);
        assertEquals(start, activity.timeline.currentTime);
        // The player's clock offset is the start times 1000, the same instant at microsecond
        // scale.
        assertEquals(start * 1000, player().videoThread.clockOffset);
        // Dragging a handle leaves playback stopped.
        assertFalse(player().isRunning());

        // Play again: it goes on inside the range, and at the clip's end stops and rewinds to the trim
        // start (the rewind is posted just after the stop).
        activity.findViewById(R.id.play).performClick();
        // Polls up to 150 times, about 7.5 s, until playback has passed the start, has stopped and
        // is back at the start; furthest keeps the largest position seen, because the final rewind
        // hides how far playback went.
        long furthest = 0;
        for (int i = 0; i < 150 && (furthest <= start || player().isRunning()
                || activity.timeline.currentTime != start); i++) {
            run(50);
            furthest = Math.max(furthest, activity.timeline.currentTime);
        }
        assertTrue(furthest > start);
        assertFalse(player().isRunning());
        assertEquals(start, activity.timeline.currentTime);
    }

    @Test
    public void chosenSpeedIsUsedByPreviewAndSave() {
        // Item 2 of the speed dialog is expected to give a 2x rate, both as the player's scale and
        // as the merger's playback speed.
        activity.findViewById(R.id.speed).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2f, player().scale, 0f);
        assertEquals(2f, save().playbackSpeed, 0f);
    }

    @Test
    public void pickedBundledTrackPlaysUnderThePreviewAndGoesIntoTheSave() {
        activity.findViewById(R.id.music).performClick();
        // The music button starts the list for a result, so the request is taken from the shadow
        // instead of a real launch.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MusicListActivity_.class.getName(), request.getComponent().getClassName());

        // The list is built from that same request so its result can be routed back with
        // receiveResult.
        MusicListActivity_ list = Robolectric.buildActivity(MusicListActivity_.class, request).setup().get();
        idle();
        ListView listView = list.findViewById(R.id.music_list);
        // The first bundled entry is 1.wav; clicking it finishes the list with RESULT_OK.
        assertEquals("1.wav", listView.getAdapter().getItem(0));
        listView.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // Feeding the list's result back puts the track's asset URI first in the player's queue
        // and first in the merger's clip queue.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        String track = "file:///android_asset/music/1.wav";
        assertEquals(track, player().queue.get(0));
        assertEquals(track, save().clipQueue.get(0));
    }

    @Test
    public void localMusicIsLockedUntilTheAppIsShared() {
        // Built without an intent, as only the local-music button is exercised here.
        MusicListActivity_ list = Robolectric.buildActivity(MusicListActivity_.class).setup().get();
        list.findViewById(R.id.local_music).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // With recomm_local_music unset, the button shows a notice and starts nothing; the
        // notice's positive button then opens the share dialog fragment.
        assertEquals(list.getString(R.string.bgm_local_need_to_recommend), shadowOf(notice).getMessage());
        assertNull(shadowOf(list).getNextStartedActivity());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));

        // Once the preference is true, the same button starts a system content picker for a
        // result.
        list.getSharedPreferences("Hyperlapse", 0).edit().putBoolean("recomm_local_music", true).commit();
        list.findViewById(R.id.local_music).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(list).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void saveWritesNewFileNotifiesAndCloses() throws Exception {
        // The save runs on worker threads; the loop waits up to 200 steps of 50 ms, about 10 s,
        // for the pending task to clear.
        ClipMerger merger = save();
        for (int i = 0; i < 200 && VideoEditActivity.getPendingTask(activity) != null; i++) {
            run(50);
        }
        // Two more seconds of main-looper time run tasks that were posted with a delay during or
        // after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        File saved = new File(merger.outputPath);
        // The output lands in the app's base folder, is non-empty and was handed to the media
        // scanner.
        assertEquals(new File(StorageUtils.getBaseFolder(activity)), saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 1010 is expected among those posted.
        assertNotNull(shadowOf(notifications).getNotification(1010));
        // Event order: type 1 comes first, type 2 last, and type 3 somewhere between them.
        assertEquals(1, (int) events.types.get(0));
        assertTrue(events.types.contains(3));
        assertEquals(2, (int) events.types.get(events.types.size() - 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringSaveCancelsItAndDeletesThePartialFile() throws Exception {
        // The output file appears once merging has begun; up to 100 polls of 10 ms wait for it
        // without advancing the main looper.
        ClipMerger merger = save();
        File out = new File(merger.outputPath);
        for (int i = 0; i < 100 && !out.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(out.exists());
        ProgressDialog dialog = VideoEditActivity.getProgressDialog(activity);
        // Back goes to the progress dialog as a down and up pair, the way a real key press
        // arrives.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // Cancelling removes the partial file and the pending task, posts event type 2 last and
        // closes the editor, all without the looper being idled.
        assertFalse(out.exists());
        assertNull(VideoEditActivity.getPendingTask(activity));
        assertEquals(2, (int) events.types.get(events.types.size() - 1));
        assertTrue(activity.isFinishing());
    }
}

