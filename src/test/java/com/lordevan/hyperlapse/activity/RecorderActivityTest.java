/*
 * Runs the recorder activity under Robolectric with a shadow camera whose preview frames the test
 * feeds by hand, and a microphone source paced at 5 ms per read. Shadowed codec and filter classes
 * can refuse a configure, delay video output, hold the encoder on a latch and note mirroring.
 * Static flags on those shadows and the videoHeld latch carry each test's script to the encoding
 * threads, so setUp resets them. A typical test clicks record, feeds frames in real time, clicks
 * again and idles the main looper until the save has ended. It then checks the output file, the
 * media scanner, the preferences and the view state.
 */
package com.lordevan.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.lanratec.movie.filter.Filter;

import app.media.AppSettings;
import app.media.StorageUtils;
import app.media.stub.ShadowFilter;
import common.BillingService;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecorderActivityTest.ScriptedCodec.class, RecorderActivityTest.MirrorNotingFilter.class})
public class RecorderActivityTest {

    /**
     * Robolectric's codec, refusing one configure call when asked to, and counting the bytes that go
     * in. While slowVideo is set, each output of the video encoder comes out 100 ms after its input,
     * as a real encoder's may.
     */
    @Implements(MediaCodec.class)
    public static class ScriptedCodec extends ShadowMediaCodec {
        /**
         * One-shot: the next configure on any codec throws and clears the flag, so later
         * configures succeed.
         */
        static boolean refuse;
        /**
         * volatile because the encoder's own threads read it while the test thread sets it.
         */
        static volatile boolean slowVideo;
        /**
         * Summed over every codec instance and every queued input; a test resets it before relying
         * on it.
         */
        static final AtomicLong queuedBytes = new AtomicLong();
        /**
         * Wall-clock times of inputs not yet matched by an output, oldest first; guarded by its
         * own lock because queueing and dequeueing may run on different threads.
         */
        private final ArrayDeque<Long> inputTimes = new ArrayDeque<>();
        private boolean videoEncoder;
        private boolean formatSeen;

        @Implementation
        @Override
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            super.__constructor__(name, nameIsType, encoder);
            // Only an encoder created under the name video/avc is subject to the delay.
            videoEncoder = encoder && name.equals("video/avc");
        }

        @Implementation
        @Override
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                Object descramblerBinder, int flags) {
            // The flag is cleared before throwing, so exactly one configure fails.
            if (refuse) {
                refuse = false;
                throw new IllegalArgumentException("refused");
            }
            super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
        }

        @Implementation
        @Override
        protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            queuedBytes.addAndGet(size);
            synchronized (inputTimes) {
                inputTimes.add(System.currentTimeMillis());
            }
            super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        }

        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // The delay starts only after the output format change has come out once, so that
            // event is never held. While the oldest pending input is under 100 ms old, the
            // caller's timeout is slept and TRY_AGAIN_LATER returned. An input queued at 1000 ms
            // is held when polled at 1060, since 1100 > 1060, and released from 1100 on.
            if (videoEncoder && slowVideo && formatSeen) {
                Long queued;
                synchronized (inputTimes) {
                    queued = inputTimes.peek();
                }
                if (queued != null && queued + 100 > System.currentTimeMillis()) {
                    sleep(timeoutUs / 1000);
                    return MediaCodec.INFO_TRY_AGAIN_LATER;
                }
            }
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            // Becomes true when the format change comes out and stays true for this codec.
            formatSeen |= index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
            // Each real output retires the oldest input time, pairing outputs with inputs in
            // order.
            if (index >= 0) {
                synchronized (inputTimes) {
                    inputTimes.poll();
                }
            }
            return index;
        }
    }

    /** The native filter stand-in, noting whether it last mirrored a frame. */
    @Implements(Filter.class)
    public static class MirrorNotingFilter extends ShadowFilter {
        /**
         * Written on whichever thread filters frames; tests set it to the opposite of the expected
         * value before recording, so only a filtered frame can make the check pass.
         */
        static volatile boolean mirrored;

        @Implementation
        protected static int applyFilter(long handle, byte[] in, int size, int srcWidth, int srcHeight, int stride,
                int slice, int cropX, int cropY, int cropWidth, int cropHeight, int rotation, int srcFormat,
                boolean mirror, long timestamp) {
            mirrored = mirror;
            return ShadowFilter.applyFilter(handle, in, size, srcWidth, srcHeight, stride, slice, cropX, cropY,
                    cropWidth, cropHeight, rotation, srcFormat, mirror, timestamp);
        }
    }

    /** While set, the video encoder waits for it to open. */
    private static volatile CountDownLatch videoHeld;

    private ActivityController<RecorderActivity_> controller;
    private RecorderActivity_ activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Static script state from an earlier test is reset: no held encoder and no slow output.
        videoHeld = null;
        ScriptedCodec.slowVideo = false;
        // Copies each input to its output unchanged; while videoHeld is set, the encoding thread
        // first blocks until the latch opens.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> {
            if (videoHeld != null) {
                try {
                    videoHeld.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            out.put(in);
        };
        // 115200 bytes is 320 * 240 * 3 / 2, the size of each preview frame feedFrames delivers.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(115200, 115200, copy));
        // The microphone delivers a buffer every 5 ms, as a real one paces its reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                sleep(5);
                return sizeInBytes;
            }
        });
        BackgroundExecutor.setExecutor(Runnable::run);
        controller = Robolectric.buildActivity(RecorderActivity_.class).setup();
        activity = controller.get();
        prefs = activity.getSharedPreferences("Hyperlapse", 0);
        // The resolution preference is written after setup, so only later reads see 3.
        prefs.edit().putInt("resolution", 3).commit();
        // The preview's listener is told of a 320x240 surface, the size the frames fed later
        // match.
        activity.preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void feedFrames(int count) {
        // The camera is fetched from the activity's camera controller on each call, so frames go
        // to whichever camera is open at that moment.
        Camera camera = RecorderActivity.getCameraController(activity).camera;
        for (int i = 0; i < count; i++) {
            // Frames come 40 ms apart in real time, so five frames take about 200 ms; each is a
            // zero-filled 115200-byte buffer.
            sleep(40);
            shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        }
    }

    /** Idles until the clip is saved, when the status text clears; the codec probe's end may take the overlay first. */
    private void idleUntilStopped() {
        // Up to 200 rounds of 50 ms, about 10 s, each sleeping for the worker threads and then
        // draining the main looper.
        for (int i = 0; i < 200 && (activity.isRecording || activity.overlayView != null
                || activity.statusText.length() > 0); i++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the recorder's threads of the given class to end. */
    private static void join(String threadClass) throws InterruptedException {
        // Matches threads by simple class name among those alive at the call; join has no timeout,
        // so it returns only once each matching thread has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals(threadClass)) {
                thread.join();
            }
        }
    }

    private void record(int frames) {
        // The record button toggles: the first click starts recording once the main looper runs
        // it, and the second stops it, after which the save is awaited.
        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isRecording);
        feedFrames(frames);
        activity.recordButton.performClick();
        idleUntilStopped();
    }

    @Test
    public void twoClipsInOneScreenAreSavedCountedAndPromptTheRating() throws InterruptedException {
        // The ad settings are static; showRecording is set to 1 here and the config cleared again
        // at the end.
        AppSettings.config = new AppSettings.Config();
        AppSettings.config.data = new AppSettings.Data();
        AppSettings.config.data.adInfo = new AppSettings.AdInfo();
        AppSettings.config.data.adInfo.showRecording = 1;

        record(5);
        String first = RecorderActivity.getOutputPath(activity);
        // One clip is not yet enough for the rating dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment"));

        // The second clip's audio ends first: its last frame waits in the video encoder until then.
        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedFrames(2);
        // From here on, the next frame blocks inside the video encoder's copy until the latch
        // opens.
        videoHeld = new CountDownLatch(1);
        // recordStartTime moves 1000 ms earlier, so the frame fed next is timed a second later
        // than the ones before it.
        activity.recordStartTime -= 1000;
        feedFrames(1);
        activity.recordButton.performClick();
        // Audio is allowed to end while the video thread is still held; only then does the latch
        // open and the video thread finish.
        join("AudioThread");
        videoHeld.countDown();
        join("VideoThread");
        idleUntilStopped();

        String second = RecorderActivity.getOutputPath(activity);
        // Each clip lands in the base folder, is non-empty and is handed to the media scanner.
        for (String path : new String[] { first, second }) {
            assertEquals(new File(StorageUtils.getBaseFolder(activity)), new File(path).getParentFile());
            assertTrue(new File(path).length() > 0);
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        }
        assertNotEquals(first, second);
        // recording_count reaches 2 with the second clip, and the rating dialog is then shown.
        assertEquals(2, prefs.getInt("recording_count", 0));
        assertFalse(activity.isRecording);
        assertEquals(View.INVISIBLE, activity.stopButton.getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment"));
        AppSettings.config = null;
    }

    @Test
    public void aSlowEncoderStillPutsEveryFrameInTheClip() {
        ScriptedCodec.slowVideo = true;
        // Counts only this test's input bytes.
        ScriptedCodec.queuedBytes.set(0);
        record(5);
        // The saved file must be exactly as long as all bytes queued into the codecs, so outputs
        // held back by the slow encoder must still be written.
        assertEquals(ScriptedCodec.queuedBytes.get(), new File(RecorderActivity.getOutputPath(activity)).length());
    }

    @Test
    public void pauseKeepsTheElapsedTime() {
        long started = System.currentTimeMillis();
        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedFrames(2);
        long elapsed = activity.recordedTime;

        // While recording, the stop button pauses, and a second press resumes; the audio recorder
        // reports the paused state.
        activity.stopButton.performClick();
        long pausedFrom = System.currentTimeMillis();
        assertTrue(activity.audioRecorder.paused);
        // Frames fed during the pause leave recordedTime unchanged.
        feedFrames(8);
        assertEquals(elapsed, activity.recordedTime);

        long pausedTo = System.currentTimeMillis();
        activity.stopButton.performClick();
        assertFalse(activity.audioRecorder.paused);
        feedFrames(1);
        // The recorded time leaves out at least the span measured inside the pause.
        assertTrue(activity.recordedTime > elapsed);
        // Example: start at 0, pause from 100 to 420, checked at 480; recordedTime may then be at
        // most 480 - 320 = 160 ms.
        assertTrue(activity.recordedTime <= System.currentTimeMillis() - started - (pausedTo - pausedFrom));

        // A final record click stops the clip, so it is saved before the test ends.
        activity.recordButton.performClick();
        idleUntilStopped();
    }

    @Test
    public void refusedStartsLeaveTheSaveAndCanStartAgain() {
        // The first start's configure fails; the toast begins with the text and code checked
        // below, and the recorder stays idle.
        ScriptedCodec.refuse = true;
        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isRecording);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording could not start (1002)"));

        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedFrames(2);
        String saving = RecorderActivity.getOutputPath(activity);
        // This click stops the clip and begins its save.
        activity.recordButton.performClick();
        // Record again while the clip still saves: refused, the save keeps its file.
        activity.recordButton.performClick();
        idleUntilStopped();

        // The clip being saved keeps its path and file through the refused start, and only that
        // clip is counted.
        assertEquals(saving, RecorderActivity.getOutputPath(activity));
        assertTrue(new File(saving).length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saving));
        assertEquals(1, prefs.getInt("recording_count", 0));
        assertFalse(activity.isRecording);
    }

    @Test
    public void optionsSetSpeedAndStopAtTheChosenDuration() {
        // support_hd reads false although the default passed here is true, so false has been
        // stored.
        assertFalse(prefs.getBoolean("support_hd", true));

        activity.speedButton.performClick();
        assertEquals(View.VISIBLE, activity.optionPanel.getVisibility());
        // Speed option 3 shows x8 in the duration label; the panel then hides by itself within 100
        // ms of main-looper time.
        activity.optionList.performItemClick(null, 3, 3);
        assertEquals("x8", activity.durationLabel.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, activity.optionPanel.getVisibility());

        activity.durationButton.performClick();
        // Duration option 1 shows 00:10; tapping the panel itself closes it.
        activity.optionList.performItemClick(null, 1, 1);
        assertEquals("00:10", activity.infoLabel.getText().toString());
        activity.optionPanel.performClick();
        assertEquals(View.GONE, activity.optionPanel.getVisibility());

        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedFrames(1);
        // Moving the start back 10000 ms makes the next frame reach the chosen 10 s, and recording
        // ends without a click.
        activity.recordStartTime -= 10000;
        feedFrames(1);
        assertFalse(activity.isRecording);
        idleUntilStopped();
        assertEquals(1, prefs.getInt("recording_count", 0));
    }

    @Test
    public void mirrorIsRecordedOnlyOnceBought() {
        // Each control is clicked once before the purchase; the camera switch still ends up
        // unselected.
        for (View view : new View[] { activity.switchCameraButton, activity.stopButton, activity.speedButton,
                activity.durationButton, activity.optionPanel }) {
            view.performClick();
        }
        assertFalse(activity.switchCameraButton.isSelected());
        // Set to true, so a false seen after recording must come from a frame filtered without
        // mirroring.
        MirrorNotingFilter.mirrored = true;
        record(2);
        assertFalse(MirrorNotingFilter.mirrored);

        // Bought in settings through the billing service; the recorder then comes to the front again.
        controller.pause();
        // The billing stub answers the buy request with response code 0 and a buy intent.
        SettingActivityTest.bindBilling(new BillingService.Unpaid() {
            @Override
            public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
                Bundle buy = new Bundle();
                buy.putInt("RESPONSE_CODE", 0);
                buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return buy;
            }
        });
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.mirrorItem.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase result goes straight to onActivityResult, with purchase data for
        // camera_mirror.
        settings.onActivityResult(65280, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"camera_mirror\",\"purchaseToken\":\"t3\"}"));
        settings.finish();
        controller.resume();

        assertTrue(activity.switchCameraButton.isSelected());
        MirrorNotingFilter.mirrored = false;
        record(2);
        assertTrue(MirrorNotingFilter.mirrored);
    }

    @Test
    public void codecProbeBroadcastsShowAndRemoveTheOverlay() {
        // The probe's start broadcast shows the overlay and stores init_codec as false.
        activity.sendBroadcast(new Intent("com.lanratec.movie.sample_test_start"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.overlayView);
        assertFalse(prefs.getBoolean("init_codec", true));
        // No init request is answered here.
        assertEquals(0, prefs.getInt("init_stat", -1));

        // The end broadcast removes the overlay and stores init_codec as true.
        activity.sendBroadcast(new Intent("com.lanratec.movie.sample_test_end"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.overlayView);
        assertTrue(prefs.getBoolean("init_codec", false));
    }
}
