package com.lordevan.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Surface;
import android.view.View;

import com.lordevan.timemovie.R;

import app.media.AppSettings;
import app.media.StorageUtils;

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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderActivityTest.RefusingCodec.class)
public class RecorderActivityTest {

    /** Robolectric's codec, refusing one configure call when asked to. */
    @Implements(MediaCodec.class)
    public static class RefusingCodec extends ShadowMediaCodec {
        static boolean refuse;

        @Implementation
        @Override
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                Object descramblerBinder, int flags) {
            if (refuse) {
                refuse = false;
                throw new IllegalArgumentException("refused");
            }
            super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
        }
    }

    private RecorderActivity_ activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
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
        activity = Robolectric.buildActivity(RecorderActivity_.class).setup().get();
        prefs = activity.getSharedPreferences("Hyperlapse", 0);
        prefs.edit().putInt("resolution", 3).commit();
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
        Camera camera = RecorderActivity.getCameraController(activity).camera;
        for (int i = 0; i < count; i++) {
            sleep(40);
            shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        }
    }

    private void idleUntilStopped() {
        for (int i = 0; i < 200 && (activity.isRecording || activity.overlayView != null); i++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void record(int frames) {
        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isRecording);
        feedFrames(frames);
        activity.recordButton.performClick();
        idleUntilStopped();
    }

    @Test
    public void secondSavedRecordingEndsInFileCountAndRatingPrompt() {
        AppSettings.config = new AppSettings.Config();
        AppSettings.config.data = new AppSettings.Data();
        AppSettings.config.data.adInfo = new AppSettings.AdInfo();
        AppSettings.config.data.adInfo.showRecording = 1;
        prefs.edit().putInt("recording_count", 1).commit();

        record(5);

        File saved = new File(RecorderActivity.getOutputPath(activity));
        assertEquals(new File(StorageUtils.getBaseFolder(activity)), saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals(2, prefs.getInt("recording_count", 0));
        assertFalse(activity.isRecording);
        assertEquals(View.INVISIBLE, activity.stopButton.getVisibility());

        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
        prompt.getDialog().findViewById(R.id.review).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("user_review", false));
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment"));
        AppSettings.config = null;
    }

    @Test
    public void pauseKeepsTheElapsedTime() {
        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedFrames(2);
        long elapsed = activity.recordedTime;

        activity.stopButton.performClick();
        assertTrue(activity.audioRecorder.paused);
        feedFrames(8);
        assertEquals(elapsed, activity.recordedTime);

        activity.stopButton.performClick();
        assertFalse(activity.audioRecorder.paused);
        feedFrames(1);
        assertTrue(activity.recordedTime - elapsed < 250);

        activity.recordButton.performClick();
        idleUntilStopped();
    }

    @Test
    public void failedStartReportsAndCanStartAgain() {
        RefusingCodec.refuse = true;
        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isRecording);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording could not start (1002)"));

        record(2);
        assertEquals(1, prefs.getInt("recording_count", 0));
    }

    @Test
    public void optionsSetSpeedMirrorAndStopAtTheChosenDuration() {
        assertFalse(prefs.getBoolean("support_hd", true));
        activity.switchCameraButton.performClick();
        assertTrue(activity.cameraMirrored);
        assertTrue(activity.switchCameraButton.isSelected());

        activity.speedButton.performClick();
        assertEquals(View.VISIBLE, activity.optionPanel.getVisibility());
        activity.optionList.performItemClick(null, 3, 3);
        assertEquals("x8", activity.durationLabel.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, activity.optionPanel.getVisibility());

        activity.durationButton.performClick();
        activity.optionList.performItemClick(null, 1, 1);
        assertEquals("00:10", activity.infoLabel.getText().toString());
        activity.optionPanel.performClick();
        assertEquals(View.GONE, activity.optionPanel.getVisibility());

        activity.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedFrames(1);
        activity.recordStartTime -= 10000;
        feedFrames(1);
        assertFalse(activity.isRecording);
        idleUntilStopped();
        assertEquals(1, prefs.getInt("recording_count", 0));
    }

    @Test
    public void codecProbeBroadcastsShowAndRemoveTheOverlay() {
        activity.sendBroadcast(new Intent("com.lanratec.movie.sample_test_start"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.overlayView);
        assertFalse(prefs.getBoolean("init_codec", true));

        activity.sendBroadcast(new Intent("com.lanratec.movie.sample_test_end"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.overlayView);
        assertTrue(prefs.getBoolean("init_codec", false));
    }
}
