package com.lordevan.hyperlapse.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.lordevan.hyperlapse.BaseActivity;
import com.lordevan.hyperlapse.exception.AudioRecordException;
import com.lordevan.timemovie.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.CameraController;
import app.media.DeviceModelChecker;
import app.media.HideAnimatorListener;
import app.media.RecorderDismissListener;
import app.media.RecorderOrientationListener;
import app.media.RecorderSurfaceTextureListener;
import app.media.SampleTestReceiver;
import app.media.StorageUtils;
import app.media.TimeFormatter;
import app.media.VideoRecorder;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * The recording screen: camera preview, record / pause / stop, speed and duration pickers, mirror,
 * and the codec self-test broadcasts. Frames and microphone audio go to a VideoRecorder.
 */
@EActivity(R.layout.activity_recorder)
public class RecorderActivity extends BaseActivity implements Camera.PreviewCallback {

	private static final String TAG = RecorderActivity.class.getSimpleName();

	/** Hyperlapse speeds offered by the speed picker. */
	private static final int[] PLAYBACK_RATES = { 2, 4, 6, 8, 10, 12 };
	/** Recording lengths in ms offered by the duration picker; 0 = unlimited. */
	private static final int[] DURATIONS = { 0, 10000, 30000, 60000, 180000, 300000, 600000 };

	public TextureView preview;
	public View recordButton;
	public View stopButton;
	public View switchCameraButton;
	public View durationButton;
	public View speedButton;
	public View optionPanel;
	public ListView optionList;
	public TextView statusText;
	public TextView durationLabel;
	public TextView infoLabel;

	public boolean isRecording = false;
	public boolean recordingPaused = false;
	public boolean cameraMirrored = false;
	/** Wall-clock ms at which the recording (less its paused time) started. */
	public long recordStartTime;
	/** Recorded (not paused) time in ms. */
	public long recordedTime;
	public AudioRecorderThread audioRecorder;

	private final CameraController cameraController = new CameraController();
	private VideoRecorder videoRecorder;
	private SampleTestReceiver sampleTestReceiver;
	private RecorderOrientationListener orientationListener;
	private InterstitialAd interstitialAd;

	private int optionMode = 0;
	private int screenRotation = 0;
	private int selectedDuration = 0;
	private float playbackRate = PLAYBACK_RATES[0];
	private boolean pendingStart = false;
	private boolean probeRunning = false;
	private boolean discardRecording = false;
	private int recordedFrames = 0;
	private int previewWidth;
	private int previewHeight;
	private String outputPath;

	/**
	 * Reads the microphone (44100 Hz mono 16-bit, the source format VideoRecorder.enableAudio fixes)
	 * and hands each buffer to the recorder with its time since lastSampleTime. Nothing is queued
	 * while paused; stopped ends the thread.
	 */
	public static class AudioRecorderThread extends Thread {
		public boolean stopped = false;
		public boolean paused = false;
		/** Wall-clock ms origin of the audio clock. */
		public long lastSampleTime;
		/** Elapsed ms of the last queued buffer. */
		public long lastDurationSec;

		private final VideoRecorder recorder;
		private final AudioRecord record;
		private final int bufferSize;

		public AudioRecorderThread(VideoRecorder recorder) throws AudioRecordException {
			this.recorder = recorder;
			// getMinBufferSize returns a negative error code for unsupported settings; the max
			// keeps each read at 2048 bytes or more.
			int minSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			bufferSize = Math.max(minSize, 2048);
			AudioRecord audioRecord;
			try {
				// The internal buffer is twice the read size, so one read can finish while the
				// next fills.
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
			} catch (IllegalArgumentException e) {
				throw new AudioRecordException(e.getMessage());
			}
			// The constructor can return an AudioRecord that never initialized; it is released
			// before throwing so the microphone is not held.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
				throw new AudioRecordException("AudioRecord failed to initialize");
			}
			record = audioRecord;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[bufferSize];
			record.startRecording();
			while (!stopped) {
				int read = record.read(buffer, 0, buffer.length);
				// Paused reads keep draining the microphone, and those samples are dropped.
				if (read <= 0 || paused) {
					continue;
				}
				// Despite the name, this is in ms; times 1000 gives µs, so 1500 ms becomes
				// 1,500,000 µs.
				lastDurationSec = System.currentTimeMillis() - lastSampleTime;
				// A copy of the bytes read, because buffer is overwritten by the next read.
				recorder.queueAudioFrame(Arrays.copyOf(buffer, read), lastDurationSec * 1000);
			}
			// The stop and release happen on this thread, after the loop sees stopped;
			// stopRecording joins before stopping the recorder.
			record.stop();
			record.release();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoRecorder = new VideoRecorder();
		// The cast holds because the running instance is the generated RecorderActivity_.
		videoRecorder.setActivity(new VideoRecorder.ActivityHolder((RecorderActivity_) this));

		sampleTestReceiver = new SampleTestReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanratec.movie.sample_test_start");
		filter.addAction("com.lanratec.movie.sample_test_end");
		filter.addAction("com.lanratec.movie.sample_test_error");
		filter.addAction("com.lanratec.movie.unsupported_device");
		// Registered here and unregistered in onDestroy; the two must stay paired.
		registerReceiver(sampleTestReceiver, filter);

		orientationListener = new RecorderOrientationListener((RecorderActivity_) this, (RecorderActivity_) this, 2);
	}

	/**
	 * Called once the layout's views are bound (AndroidAnnotations' @AfterViews).
	 */
	protected void afterViews() {
		preview.setSurfaceTextureListener(new RecorderSurfaceTextureListener(this));
		durationLabel.setText(getString(R.string.playback_rate, (int) playbackRate));
		infoLabel.setText(R.string.recording_infinity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The paid mirror setting may have changed in settings (a purchase or its reset).
		cameraMirrored = getSharedPreferences("Hyperlapse", 0).getBoolean("mirror", false);
		switchCameraButton.setSelected(cameraMirrored);
		orientationListener.enable();
		// The camera is reopened here only when pendingStart was set through setPendingStart.
		if (pendingStart) {
			openCamera();
		}
	}

	@Override
	public void onPause() {
		// isRecording is cleared before the camera is released, so no frame is queued for a
		// recording that is stopping.
		if (isRecording) {
			stopClicked();
		}
		orientationListener.disable();
		requestReleaseCamera(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(sampleTestReceiver);
		super.onDestroy();
	}

	/**
	 * Opens the camera, shows its preview on the texture and feeds its frames to onPreviewFrame.
	 * Writes "support_hd" from the camera's preview sizes.
	 */
	public void openCamera() {
		// Calling this again while a camera is held does nothing.
		if (cameraController.camera != null) {
			return;
		}
		Camera camera;
		try {
			// Camera.open throws a RuntimeException when the camera is in use or unavailable.
			camera = Camera.open(0);
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera open failed", e);
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		boolean supportHd = false;
		// HD if any preview size is at least 1280x720. The result is stored for startRecording,
		// which reads it without the camera.
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width >= 1280 && size.height >= 720) {
				supportHd = true;
			}
		}
		getSharedPreferences("Hyperlapse", 0).edit().putBoolean("support_hd", supportHd).commit();

		int[] outputSize = getOutputSize(supportHd);
		// Only an exact match is applied; otherwise the camera keeps its default size.
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width == outputSize[0] && size.height == outputSize[1]) {
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
			}
		}
		// The size is read back from the camera, so previewWidth and previewHeight always match
		// the real frames, even when no match was set.
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		previewWidth = previewSize.width;
		previewHeight = previewSize.height;

		try {
			if (preview != null && preview.getSurfaceTexture() != null) {
				camera.setPreviewTexture(preview.getSurfaceTexture());
			}
		} catch (IOException e) {
			Log.e(TAG, "Preview texture failed", e);
		}
		// NV21 frames: 12 bits a pixel.
		for (int i = 0; i < 3; i++) {
			// For example, 640x480 gives 460,800 bytes. Frames arrive only while a buffer is free,
			// so three let the camera fill one while others are in use.
			camera.addCallbackBuffer(new byte[previewWidth * previewHeight * 3 / 2]);
		}
		camera.setPreviewCallbackWithBuffer(this);
		camera.startPreview();
		cameraController.camera = camera;
		cameraController.autoFocus();
	}

	/**
	 * Output size from the "resolution" setting: 1 = 640x480, 2 = 1280x720 (only where the camera
	 * has HD), 3 = 320x240.
	 */
	private int[] getOutputSize(boolean supportHd) {
		int resolution = getSharedPreferences("Hyperlapse", 0).getInt("resolution", 1);
		if (resolution == 2 && supportHd) {
			return new int[] { 1280, 720 };
		} else if (resolution == 3) {
			return new int[] { 320, 240 };
		}
		return new int[] { 640, 480 };
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!isRecording || recordingPaused) {
			// The buffer goes back to the camera; without this, the three buffers run out and no
			// more frames arrive.
			camera.addCallbackBuffer(data);
			return;
		}
		// In ms, passed on as µs, the same clock the audio thread uses.
		recordedTime = System.currentTimeMillis() - recordStartTime;
		recordedFrames++;
		videoRecorder.queueVideoFrame(data, recordedTime * 1000);
		statusText.setText(TimeFormatter.format(recordedTime));
		// A duration of 0 never stops on its own.
		if (selectedDuration > 0 && recordedTime >= selectedDuration) {
			stopClicked();
		}
	}

	/** The record button: starts a recording, or stops the running one; nothing while the last one saves. */
	protected void recordClicked() {
		if (isRecording) {
			stopClicked();
		} else if (!probeRunning && cameraController.camera != null && !videoRecorder.isRecording) {
			// Disabled until showStatus runs, so a second tap can't start twice.
			recordButton.setEnabled(false);
			startRecording();
		}
	}

	private void stopClicked() {
		// Cleared first, so onPreviewFrame stops queueing before the recorder drains.
		isRecording = false;
		showOverlay();
		stopRecording();
	}

	/**
	 * Sets up the recorder from the settings and starts it with the microphone (@Background).
	 */
	@Background
	public void startRecording() {
		String baseFolder = StorageUtils.getBaseFolder(this);
		if (baseFolder == null) {
			// showStatus(null) re-enables the button disabled in recordClicked.
			showMessage(getString(R.string.recorder_no_storage));
			showStatus(null);
			return;
		}
		SharedPreferences preferences = getSharedPreferences("Hyperlapse", 0);
		int[] outputSize = getOutputSize(preferences.getBoolean("support_hd", false));
		// Named by the start time in ms, so each recording gets its own file.
		outputPath = baseFolder + "/" + System.currentTimeMillis() + ".mp4";

		videoRecorder.setTempPath(StorageUtils.getTempFolder(this));
		videoRecorder.setOutputPath(outputPath);
		videoRecorder.setInputSize(previewWidth, previewHeight);
		videoRecorder.setOutputSize(outputSize[0], outputSize[1]);
		// "qualtiy" 1 = 2 Mbps, 2 = 4 Mbps, 3 = 8 Mbps.
		videoRecorder.setBitrate(2000000 << (preferences.getInt("qualtiy", 2) - 1));
		videoRecorder.setMirrored(cameraMirrored);
		videoRecorder.setRotation(screenRotation);
		videoRecorder.setSpeed(playbackRate);
		if (DeviceModelChecker.isKnownDevice()) {
			videoRecorder.useLowFrameRate();
		}

		AudioRecorderThread audio = null;
		try {
			// If the microphone fails, resetAudio lets the recording go on as video only.
			audio = new AudioRecorderThread(videoRecorder);
			videoRecorder.enableAudio();
		} catch (AudioRecordException e) {
			Log.e(TAG, "No audio: " + e.getLocalizedMessage());
			videoRecorder.resetAudio();
		}

		recordedTime = 0;
		recordedFrames = 0;
		recordingPaused = false;
		// Video and audio share this origin (lastSampleTime below), so their timestamps line up.
		recordStartTime = System.currentTimeMillis();
		if (!videoRecorder.startRecording()) {
			if (audio != null) {
				// The thread was never started, so its AudioRecord is released here.
				audio.record.release();
			}
			showStatus(null);
			return;
		}
		if (audio != null) {
			audio.lastSampleTime = recordStartTime;
			audioRecorder = audio;
			audio.start();
		}
		// Set last, so frames are queued only once the recorder and audio are running.
		isRecording = true;
		showStatus(TimeFormatter.format(0));
	}

	/**
	 * Ends the microphone thread and lets the recorder drain (@Background); VideoRecorder then
	 * calls onRecordingStopped and onVideoSaved on the UI thread.
	 */
	@Background
	public void stopRecording() {
		// The field is taken and cleared first, so a second stop finds no thread.
		AudioRecorderThread audio = audioRecorder;
		audioRecorder = null;
		if (audio != null) {
			audio.stopped = true;
			try {
				// After the join, no audio frame can arrive after videoRecorder.stopRecording.
				audio.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A recording with no frames is flagged for discard.
		discardRecording = recordedFrames == 0;
		videoRecorder.stopRecording();
	}

	/** Shows a message to the user (@UiThread). */
	@UiThread
	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the recording state (@UiThread): a text while recording, null when no recording runs.
	 */
	@UiThread
	public void showStatus(String text) {
		statusText.setText(text);
		recordButton.setEnabled(true);
		recordButton.setSelected(isRecording);
		if (isRecording) {
			// This cancels the fade-out from onRecordingStopped, which would otherwise hide the
			// button just shown.
			stopButton.animate().cancel();
			stopButton.setAlpha(1f);
			stopButton.setSelected(false);
			stopButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Logs the saved video; VideoRecorder hands it to the media scanner (AgentConstants).
	 */
	public void onVideoSaved(String path) {
		Log.i(TAG, "Video saved: " + path);
	}

	public static String getLogTag() {
		return TAG;
	}

	public static CameraController getCameraController(RecorderActivity activity) {
		return activity.cameraController;
	}

	public static void requestReleaseCamera(RecorderActivity activity) {
		Camera camera = activity.cameraController.camera;
		if (camera != null) {
			// The field is cleared first, so other callers see no camera. The callback is removed
			// before stopPreview so no frame arrives for a released camera.
			activity.cameraController.camera = null;
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
		}
	}

	public static void setPendingStart(RecorderActivity activity, boolean pending) {
		activity.pendingStart = pending;
	}

	public static boolean isRecording(RecorderActivity activity) {
		return activity.isRecording;
	}

	public static boolean isCameraMirrored(RecorderActivity activity) {
		return activity.cameraMirrored;
	}

	public static int getScreenRotation(RecorderActivity activity) {
		return activity.screenRotation;
	}

	public static void setScreenRotation(RecorderActivity activity, int rotation) {
		activity.screenRotation = rotation;
	}

	/** The display's rotation in degrees. */
	public static int getDisplayRotation(RecorderActivity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/** Turns the buttons' icons upright for the current screen rotation. */
	public static void rotateViews(RecorderActivity activity) {
		View[] views = { activity.recordButton, activity.stopButton, activity.switchCameraButton,
				activity.durationButton, activity.speedButton };
		for (View view : views) {
			// Turned the opposite way to the screen rotation.
			view.setRotation(-activity.screenRotation);
		}
	}

	public static void showDurationPicker(RecorderActivity activity) {
		ArrayList<String> labels = new ArrayList<String>();
		for (int duration : DURATIONS) {
			labels.add(duration == 0 ? activity.getString(R.string.recording_infinity) : TimeFormatter.format(duration));
		}
		// Mode 2 lists durations and mode 1 lists playback rates (getOptionMode); the labels
		// follow the array order.
		showOptions(activity, 2, labels);
	}

	public static void showPlaybackRateOptions(RecorderActivity activity) {
		ArrayList<String> labels = new ArrayList<String>();
		for (int rate : PLAYBACK_RATES) {
			labels.add(activity.getString(R.string.playback_rate, rate));
		}
		showOptions(activity, 1, labels);
	}

	private static void showOptions(RecorderActivity activity, int mode, ArrayList<String> labels) {
		activity.optionMode = mode;
		activity.optionList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
		activity.optionPanel.setVisibility(View.VISIBLE);
	}

	public static void hideOptionPanel(RecorderActivity activity) {
		activity.optionPanel.setVisibility(View.GONE);
	}

	/** 1 while the panel lists playback rates, 2 while it lists durations. */
	public static int getOptionMode(RecorderActivity activity) {
		return activity.optionMode;
	}

	public static void setPlaybackRate(RecorderActivity activity, float rate) {
		activity.playbackRate = rate;
	}

	public static int[] getPlaybackRates() {
		return PLAYBACK_RATES;
	}

	public static void setSelectedDuration(RecorderActivity activity, int durationMs) {
		activity.selectedDuration = durationMs;
	}

	public static int[] getDurations() {
		return DURATIONS;
	}

	/**
	 * The codec self-test started: recording waits until it ends. No init request is made: the code
	 * names no server, so init_stat stays as SampleTestReceiver wrote it.
	 */
	public static void triggerInitRequest(RecorderActivity activity) {
		activity.probeRunning = true;
	}

	/** The codec self-test finished. */
	public static void markAudioReady(RecorderActivity activity) {
		activity.probeRunning = false;
	}

	/** The self-test result: null = passed, else the error message. */
	public static void forwardSampleResult(RecorderActivity activity, String message) {
		Log.i(TAG, "Sample test result: " + (message == null ? "passed" : message));
	}

	public static void showUnsupportedDeviceDialog(RecorderActivity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.common_notice)
				.setMessage(R.string.recorder_unsupported_device).setPositiveButton(R.string.common_ok, null).create();
		dialog.setOnDismissListener(new RecorderDismissListener(activity));
		dialog.show();
	}

	/** The recording has ended: buttons back to idle, the pause button hides. */
	public static void onRecordingStopped(RecorderActivity activity) {
		activity.isRecording = false;
		activity.recordingPaused = false;
		activity.recordButton.setSelected(false);
		activity.recordButton.setEnabled(true);
		// A new recording's showStatus cancels this fade.
		activity.stopButton.animate().alpha(0f).setListener(new HideAnimatorListener(activity));
	}

	public static boolean shouldDiscardRecording(RecorderActivity activity) {
		return activity.discardRecording;
	}

	public static void setDiscardRecording(RecorderActivity activity, boolean discard) {
		activity.discardRecording = discard;
	}

	public static String getOutputPath(RecorderActivity activity) {
		return activity.outputPath;
	}

	/** No prompt or ad while the screen is not in front (a dialog can't be shown then). */
	public static boolean isAdsDisabled(RecorderActivity activity) {
		// resumed comes from BaseActivity.
		return !activity.resumed;
	}

	/** No prompt or ad once a new recording runs. */
	public static boolean canShowAds(RecorderActivity activity) {
		return !activity.isRecording;
	}

	public static InterstitialAd getInterstitialAd(RecorderActivity activity) {
		return activity.interstitialAd;
	}
}
