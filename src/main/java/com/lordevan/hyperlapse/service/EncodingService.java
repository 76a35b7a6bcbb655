/*
 * Foreground service that shows encoding progress in a notification, driven by EncodingEvent posts
 * on the EventBus. It registers in onCreate and unregisters in onDestroy. A start or progress
 * event builds the notification once and posts it again as the foreground notification with the
 * new progress. Any other event type drops the builder and leaves the foreground state.
 */
package com.lordevan.hyperlapse.service;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lordevan.hyperlapse.event.EncodingEvent;
import com.lordevan.timemovie.R;

import app.media.IntentHelper;
import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.EService;

@EService
public class EncodingService extends Service {

	private static final String TAG = EncodingService.class.getSimpleName();

	private NotificationCompat.Builder notificationBuilder;

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);
		//service가 시작될 때 현재 띄워져 있는 notification ID를 강제로 없애줌
		((NotificationManager) getSystemService(Application.NOTIFICATION_SERVICE)).cancel(1000);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Type 1 starts at 0 percent and type 3 shows event.progress. Every other type, not just an
	 * end type, ends the notification.
	 */
	public void onEvent(EncodingEvent event) {
		if (event.type == 1) {
			Log.i(TAG, "Start Encoding");
			showProgress(0);
		} else if (event.type == 3) {
			Log.i(TAG, "Encoding in progress");
			showProgress(event.progress);
		} else {
			Log.i(TAG, "End encoding");
			// Cleared so that the next start builds a fresh notification instead of reusing this
			// run's builder.
			notificationBuilder = null;
			// Passing true also removes the notification. This call does not stop the service.
			stopForeground(true);
		}

	}

	/**
	 * The builder, with its icon, texts and tap intent, is created only when none exists; later
	 * calls change only the progress. startForeground is called each time with the same id 1000,
	 * which replaces the shown notification instead of adding a new one.
	 */
	private void showProgress(int progress) {
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(
					getApplicationContext());
			notificationBuilder
					.setSmallIcon(R.drawable.ticker_icon)
					.setTicker(getString(R.string.service_encoding_start))
					.setContentTitle(getString(R.string.app_name))
					.setContentText(
							getString(R.string.service_encoding_progress));

			Intent intent = IntentHelper.launchIntent(this, getPackageName());
			// FLAG_UPDATE_CURRENT makes an existing PendingIntent for request code 1001 take this
			// intent's extras.
			PendingIntent pending = PendingIntent.getActivity(
					getApplicationContext(), 1001, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.setContentIntent(pending);
		}

		// The maximum is 100, so progress is a percentage. false makes the bar determinate.
		notificationBuilder.setProgress(100, progress, false);

		startForeground(1000, notificationBuilder.build());

	}
}
