/*
 * Tracks a codec sample test for a recorder activity through four broadcast actions: start, end,
 * error and unsupported device. The state lives in one shared preferences file. init_codec is
 * false while the test runs and true after any ending, and init_stat decides whether a result is
 * forwarded. Start shows the overlay, and each ending removes it.
 */
package app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.lordevan.hyperlapse.BaseActivity;
import com.lordevan.hyperlapse.activity.RecorderActivity;

import java.util.UUID;

public final class SampleTestReceiver extends BroadcastReceiver {

    private RecorderActivity activity;

    public SampleTestReceiver(RecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SharedPreferences.Editor editor;
        // Each preference edit is committed synchronously before the next one begins. init_stat is
        // reset to 0 here, so a later end or error forwards a result only if something sets it to
        // 1 in between.
        if (intent.getAction().equals("com.lanratec.movie.sample_test_start")) {
            Log.i(RecorderActivity.getLogTag(), "Sample test start");
            editor = this.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0).edit();
            editor.putBoolean("init_codec", false);
            editor.commit();
            editor = this.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0).edit();
            editor.putInt("init_stat", 0);
            editor.commit();
            Context applicationContext = this.activity.getApplicationContext();
            // Every test start replaces the stored uuid with a new random UUID.
            String uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = applicationContext.getSharedPreferences("Hyperlapse", 0).edit();
            edit.putString("uuid", uuid);
            edit.commit();
            RecorderActivity.triggerInitRequest(this.activity);
            this.activity.showOverlay();
        } else if (intent.getAction().equals("com.lanratec.movie.sample_test_end")) {
            Log.i(RecorderActivity.getLogTag(), "Sample test end");
            RecorderActivity.markAudioReady(this.activity);
            editor = this.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0).edit();
            editor.putBoolean("init_codec", true);
            editor.commit();
            // On success the result is forwarded with a null message; the error branch passes the
            // broadcast's message extra instead.
            if (this.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0).getInt("init_stat", 0) == 1) {
                RecorderActivity.forwardSampleResult(this.activity, (String) null);
            }
            BaseActivity baseActivity = this.activity;
            // The overlay is detached from its parent and the field is cleared, so a repeated
            // broadcast finds null and skips the removal.
            if (baseActivity.overlayView != null) {
                ((ViewGroup) baseActivity.overlayView.getParent()).removeView(baseActivity.overlayView);
                baseActivity.overlayView = null;
            }
        } else if (intent.getAction().equals("com.lanratec.movie.sample_test_error")) {
            RecorderActivity.markAudioReady(this.activity);
            Log.i(RecorderActivity.getLogTag(), "Sample test error");
            editor = this.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0).edit();
            editor.putBoolean("init_codec", true);
            editor.commit();
            if (this.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0).getInt("init_stat", 0) == 1) {
                RecorderActivity.forwardSampleResult(this.activity, intent.getStringExtra("message"));
            }
            // Below Jelly Bean, or when CodecSupport reports forced Stagefright, the dialog is
            // shown and the process keeps running. Otherwise the process is killed after 1000 ms,
            // posted on the option list view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                RecorderActivity.showUnsupportedDeviceDialog(this.activity);
            } else if (CodecSupport.isForcedStagefright()) {
                RecorderActivity.showUnsupportedDeviceDialog(this.activity);
            } else {
                RecorderActivity recorderActivity = this.activity;
                recorderActivity.optionList.postDelayed(new ProcessKillRunnable(this), 1000L);
            }
            BaseActivity baseActivity = this.activity;
            if (baseActivity.overlayView != null) {
                ((ViewGroup) baseActivity.overlayView.getParent()).removeView(baseActivity.overlayView);
                baseActivity.overlayView = null;
            }
        } else if (intent.getAction().equals("com.lanratec.movie.unsupported_device")) {
            // This action only marks init_codec done and removes the overlay; it neither forwards
            // a result nor marks audio ready.
            Log.i(RecorderActivity.getLogTag(), "Sample test unspported device");
            editor = this.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0).edit();
            editor.putBoolean("init_codec", true);
            editor.commit();
            BaseActivity baseActivity = this.activity;
            if (baseActivity.overlayView != null) {
                ((ViewGroup) baseActivity.overlayView.getParent()).removeView(baseActivity.overlayView);
                baseActivity.overlayView = null;
            }
        }
    }
}
