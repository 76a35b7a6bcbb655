/*
 * Clip editor: a VideoPlayer previews the clip passed in the "video_data" extra, a TrimBarView
 * picks start and end, and save() gives the same clip, trim, speed and optional music to a
 * ClipMerger that writes a new .mp4. The player is rebuilt whenever speed or music changes. While
 * a save runs, merger is non-null, the screen stays on and a non-cancelable progress dialog is
 * shown; onEncodingDone, handleBackKey and onDestroy each clear merger. The static accessors let
 * the app.media listeners and callbacks reach private state.
 */
package com.lordevan.hyperlapse.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lordevan.hyperlapse.BaseActivity;
import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.hyperlapse.event.EncodingEvent;
import com.lordevan.timemovie.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.media.BackKeyListener;
import app.media.BaseVideoRenderer;
import app.media.ClipMerger;
import app.media.InvalidVideoException;
import app.media.StorageUtils;
import app.media.TrimBarView;
import app.media.VideoEditEncodingCallback;
import app.media.VideoEditRunnable;
import app.media.VideoPlayer;
import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.EActivity;

/**
 * Edits one clip: preview, trim, playback speed and background music, then saves a new video
 * into the base folder.
 */
@EActivity(R.layout.activity_video_edit)
public class VideoEditActivity extends BaseActivity {

	/**
	 * Parallel to PLAYBACK_RATES by index: label i names rate i.
	 */
	public static CharSequence[] playbackRateLabels = { "x0.5", "x1", "x2", "x4" };
	static final float[] PLAYBACK_RATES = { 0.5f, 1f, 2f, 4f };

	public Handler handler = new Handler();
	public View previewView;
	public TrimBarView timeline;
	public Dialog optionPanel;

	VideoListLoader.VideoInfo video;
	/**
	 * 1 is normal speed until the speed dialog picks another rate.
	 */
	float playbackSpeed = 1;
	/**
	 * Null means no music track is added to the preview or the save.
	 */
	String musicPath;

	private VideoPlayer player;
	private ClipMerger merger;
	private ProgressDialog progressDialog;
	private String outputPath;

	public static VideoPlayer getPlayer(VideoEditActivity activity) {
		return activity.player;
	}

	/** The running save, or null. */
	public static Object getPendingTask(VideoEditActivity activity) {
		return activity.merger;
	}

	public static ProgressDialog getProgressDialog(VideoEditActivity activity) {
		return activity.progressDialog;
	}

	public static void clearProgressDialog(VideoEditActivity activity) {
		activity.progressDialog = null;
	}

	/** This screen shows no wait dialog. */
	public static Dialog getWaitDialog(VideoEditActivity activity) {
		return null;
	}

	/**
	 * resumed is kept by BaseActivity, so the screen counts as in the background whenever it is
	 * not resumed.
	 */
	public static boolean isInBackground(VideoEditActivity activity) {
		return !activity.resumed;
	}

	public static String getOutputPath(VideoEditActivity activity) {
		return activity.outputPath;
	}

	/**
	 * Clearing merger lets save() run again and keeps onDestroy from cancelling a save that has
	 * already finished.
	 */
	public static void onEncodingDone(VideoEditActivity activity) {
		activity.merger = null;
	}

	/** The trim is read from the trim bar when saving; nothing to keep here. */
	public static void onTrimChanged(VideoEditActivity activity) {
	}

	/** Back during a save: cancel it (the partial file is deleted) and leave. */
	public static void handleBackKey(VideoEditActivity activity) {
		if (activity.merger == null) {
			return;
		}
		ClipMerger pending = activity.merger;
		// Cleared before cancel so the onDestroy that follows finish() finds no pending save and
		// does not cancel it a second time.
		activity.merger = null;
		pending.cancel();
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		// Undoes the keep-screen-on flag that save() added.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EventBus.getDefault().post(new EncodingEvent(2, 0));
		activity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so video is set before any view binding calls afterViews; a
		// missing extra leaves it null, and afterViews then throws.
		video = (VideoListLoader.VideoInfo) getIntent().getSerializableExtra("video_data");
		super.onCreate(savedInstanceState);
	}

	void afterViews() {
		timeline.setTrimBarMotionListener(new TrimBarView.VideoActivityRef(this));
		// The trim bar's range is the clip's full duration.
		timeline.setMaxTime(video.duration);
		timeline.setBackgroundFromMovie(video.fullPath, video.duration);
		buildPlayer();
	}

	/**
	 * Makes the preview player. Its tracks and speed are fixed when its threads start, so a new
	 * speed or music needs a new player.
	 */
	void buildPlayer() {
		if (player != null) {
			// The old player is stopped before the new one takes over the same preview view.
			player.stop();
		}
		player = new VideoPlayer();
		player.setListener(new BaseVideoRenderer.ActivityRef(this));
		// When either size is unknown (0 or less), the player keeps its own dimensions.
		if (video.width > 0 && video.height > 0) {
			// For rotation 90 or 270 the sides swap: a 1920x1080 clip at rotation 90 gets
			// setDimensions(1080, 1920).
			if (video.rotation % 180 == 90) {
				player.setDimensions(video.height, video.width);
			} else {
				player.setDimensions(video.width, video.height);
			}
		}
		player.setScale(playbackSpeed);
		try {
			player.addEntry(video.fullPath);
			if (musicPath != null) {
				player.enqueueEntry(musicPath);
			}
		} catch (InvalidVideoException e) {
			// With player null, rebuildAndPlay posts nothing and onDestroy skips stop.
			player = null;
			Toast.makeText(this, R.string.croptrim_msg_not_supported_media, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		player.setDisplay(previewView);
		// startTime is multiplied by 1000, the same scaling save() applies to the trim, so the
		// preview starts at the trim start.
		player.setClockOffset(timeline.startTime * 1000L);
		player.seekTo(timeline.startTime * 1000L);
	}

	/** A rate from the speed dialog: used by the preview at once and by the save. */
	public void setPlaybackRate(int which) {
		// which indexes PLAYBACK_RATES: 2 gives 2f, and a value outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		playbackSpeed = PLAYBACK_RATES[which];
		rebuildAndPlay();
	}

	void onMusicPicked(int resultCode, Intent data) {
		// A cancelled pick or a missing intent keeps the previous music.
		if (resultCode == RESULT_OK && data != null) {
			musicPath = data.getStringExtra(MusicListActivity.EXTRA_MUSIC_PATH);
			rebuildAndPlay();
		}
	}

	private void rebuildAndPlay() {
		buildPlayer();
		if (player != null) {
			// Posting delays playback until the current event has been handled.
			handler.post(new VideoEditRunnable(new BaseVideoRenderer.ActivityRef(this)));
		}
	}

	/** Saves the trimmed clip at the chosen speed, with the music, as a new video. */
	void save() {
		// Only one save at a time; repeated taps return here while merger is set.
		if (merger != null) {
			return;
		}
		String folder = StorageUtils.getBaseFolder(this);
		if (folder == null) {
			Toast.makeText(this, R.string.croptrim_msg_encoding_failure, Toast.LENGTH_LONG).show();
			return;
		}
		// The name is the current time as yyyyMMdd_HHmmss with Locale.US digits, plus .mp4.
		outputPath = folder + "/" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
		ClipMerger clipMerger = new ClipMerger(outputPath);
		try {
			clipMerger.addInput(video.fullPath);
		} catch (InvalidVideoException e) {
			Toast.makeText(this, R.string.croptrim_msg_not_supported_media, Toast.LENGTH_LONG).show();
			return;
		}
		// The trim uses the same x1000 scaling as the preview's seek.
		clipMerger.trim(timeline.startTime * 1000L, timeline.endTime * 1000L);
		clipMerger.playbackSpeed = playbackSpeed;
		if (musicPath != null) {
			clipMerger.clipQueue.add(musicPath);
		}
		// "resolution" 1 = 640x480, 2 = 1280x720, 3 = 320x240; "qualtiy" 1..3 = 2, 4, 8 Mbps.
		SharedPreferences preferences = getSharedPreferences("Hyperlapse", 0);
		int resolution = preferences.getInt("resolution", 1);
		// Any resolution value other than 2 or 3, including the default 1, gives 640x480.
		clipMerger.width = resolution == 2 ? 1280 : resolution == 3 ? 320 : 640;
		clipMerger.height = resolution == 2 ? 720 : resolution == 3 ? 240 : 480;
		// Each quality step doubles the rate: the default 2 gives 2000000 << 1 = 4000000.
		clipMerger.videoBitrate = 2000000 << (preferences.getInt("qualtiy", 2) - 1);
		clipMerger.setListener(new VideoEditEncodingCallback(this));

		if (player != null) {
			// The preview is paused so it is not playing while the save runs.
			player.pause();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.edit_saving));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Not cancelable, so keys during the save go to BackKeyListener instead of dismissing the
		// dialog.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new BackKeyListener(this));
		progressDialog.show();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set just before start so handleBackKey, onEncodingDone and onDestroy all see the running
		// save.
		merger = clipMerger;
		EventBus.getDefault().post(new EncodingEvent(1, 0));
		clipMerger.start();
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			// Stops the preview player's work along with the screen.
			player.stop();
		}
		// A save that has not finished (e.g. after a failure) is stopped with the screen.
		if (merger != null) {
			merger.cancel();
			merger = null;
		}
		super.onDestroy();
	}
}
