/*
 * Sets up app-wide state at process start and hands out analytics trackers. onCreate sizes the
 * image loader from the large-heap memory class and registers a DeviceQuirks object with
 * CodecSupport. It then starts the encoding service, enables extra logging for debuggable builds
 * and publishes the application context in AppGlobals. getTracker creates one tracker per
 * TrackerId on first use and caches it.
 */
package com.lordevan.hyperlapse;

import android.app.ActivityManager;
import android.app.Application;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lordevan.hyperlapse.service.EncodingService_;

import java.util.HashMap;

import app.media.AppGlobals;
import app.media.AppContext;
import app.media.CodecSupport;
import common.DebugUtil;
import app.media.DeviceQuirks;
import app.media.HttpRequestManager;
import app.media.ImageLoader;
import app.media.LogUtil;

import org.androidannotations.annotations.EApplication;

@EApplication
public class BaseApplication extends Application {

	private static final String TAG = BaseApplication.class.getSimpleName();

	public enum TrackerId {
		APP_TRACKER,
	}

	/**
	 * Filled by getTracker and accessed only under its synchronized lock.
	 */
	private HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
	private DeviceQuirks exceptionHandler = new DeviceQuirks(this);

	@Override
	public void onCreate() {
		super.onCreate();
		getApplicationContext();

		// "activity" is the value of Context.ACTIVITY_SERVICE.
		ActivityManager baseActivity = (ActivityManager) getSystemService("activity");
		int memorySize = baseActivity.getMemoryClass();
		int realMemSize = baseActivity.getLargeMemoryClass();

		Log.i(TAG, "Mem : " + memorySize + ", Mem Large : " + realMemSize);

		// Gives a third of the large memory class, converted from MB to bytes by two 10-bit
		// shifts, to both limits. For example, 512 gives 170, and 170 << 20 gives 178,257,920
		// bytes.
		ImageLoader.initialize((realMemSize / 3) << 10 << 10, (realMemSize / 3) << 10 << 10);

		try {
			ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
			// A WebView is created only to read the default user-agent string; on failure the
			// stack trace is printed and startup continues.
			imageLoader.settings.userAgent = new WebView(getApplicationContext()).getSettings().getUserAgentString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		CodecSupport.setOverride(exceptionHandler);

		AppContext.init(this);
		EncodingService_.IntentBuilder intentBuilder = EncodingService_.builder(getApplicationContext());
		intentBuilder.context.startService(intentBuilder.intent);

		if (DebugUtil.isDebuggable(getApplicationContext())) {
			LogUtil.Logger.enable();
			HttpRequestManager.setupLogging();
		}

		// Assigned last, so code that runs earlier in this method cannot rely on
		// AppGlobals.appContext.
		AppGlobals.appContext = getApplicationContext();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Synchronized, so concurrent first calls build a single tracker; a null tracker is not cached
	 * and would be retried on the next call.
	 */
	public final synchronized Tracker getTracker(TrackerId trackerId) {
		if (!trackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = null;

			if (trackerId == TrackerId.APP_TRACKER) {
				tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
			}

			if (tracker != null) {
				trackers.put(trackerId, tracker);
			}
		}

		return trackers.get(trackerId);
	}
}
