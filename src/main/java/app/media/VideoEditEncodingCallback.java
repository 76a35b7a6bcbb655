/*
 * Relays encoding progress, completion and failure to the video edit screen. Progress updates the
 * progress dialog and posts an EncodingEvent of kind 3. Completion closes the dialogs, lets the
 * screen sleep, may show a notification, records the output path and schedules EncodingFinishTask
 * to close the activity. Failure posts the kind-2 event and closes the activity at once.
 * EncodingFinishTask posts the same kind-2 event with value 0, so subscribers receive one end
 * event after either outcome.
 */
package app.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;
import android.widget.Toast;

import com.lordevan.hyperlapse.activity.VideoEditActivity;
import com.lordevan.hyperlapse.event.EncodingEvent;
import com.lordevan.timemovie.R;

import de.greenrobot.event.EventBus;

public final class VideoEditEncodingCallback implements EncodingCallbacks.EncodingListener {

    final VideoEditActivity activity;

    public VideoEditEncodingCallback(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgress(int progress) {
        // Once the activity is finishing, progress updates are dropped, including the EventBus
        // event.
        if (activity.isFinishing()) {
            return;
        }

        if (VideoEditActivity.getProgressDialog(activity) != null) {
            VideoEditActivity.getProgressDialog(activity).setProgress(progress);
        }

        EventBus.getDefault().post(new EncodingEvent(3, progress));
    }

    @Override
    public final void onComplete() {
        if (VideoEditActivity.getProgressDialog(activity) != null) {
            VideoEditActivity.getProgressDialog(activity).dismiss();
            VideoEditActivity.clearProgressDialog(activity);
        }

        if (VideoEditActivity.getWaitDialog(activity) != null) {
            VideoEditActivity.getWaitDialog(activity).dismiss();
        }

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The notification is shown when isInBackground is false. It uses the fixed id 1010, so a
        // later completion replaces it. Tapping it relaunches the app through a PendingIntent with
        // request code 1001 and FLAG_UPDATE_CURRENT.
        if (!VideoEditActivity.isInBackground(activity)) {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(activity.getApplicationContext());
            builder.setSmallIcon(R.drawable.ticker_icon)
                .setTicker(activity.getString(R.string.service_encoding_complete))
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentText(activity.getString(R.string.service_encoding_complete))
                .setAutoCancel(true);
            Intent intent = IntentHelper.launchIntent(activity, activity.getPackageName());
            builder.setContentIntent(
                    PendingIntent.getActivity(activity.getApplicationContext(), 1001, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            final NotificationManager notificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1010, builder.build());
        }

        AgentConstants.setLastOutputPath(activity.getApplicationContext(), VideoEditActivity.getOutputPath(activity));

        // Delayed by 2000 ms on the activity handler, so onEncodingDone and the toast below run
        // before the activity finishes.
        activity.handler.postDelayed(new EncodingFinishTask(this), 2000);

        VideoEditActivity.onEncodingDone(activity);

        Toast.makeText(AppGlobals.appContext, R.string.service_encoding_complete, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onError(String message) {
        // Posted before the finishing check, so subscribers hear about the failure even when the
        // activity is already closing.
        EventBus.getDefault().post(new EncodingEvent(2, 0));

        if (activity.isFinishing()) {
            return;
        }
        Toast.makeText(AppGlobals.appContext, R.string.croptrim_msg_encoding_failure, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
