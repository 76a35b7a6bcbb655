/*
 * Handles a choice in the resolution dialog. It stores 1, 2 or 3 under "resolution" in the
 * "Hyperlapse" preferences, calls SettingActivity.onResolutionChanged and dismisses the choice
 * dialog. Choosing index 1 also opens a notice dialog whose OK button is handled by
 * ResolutionNoticeClickListener.
 */
package app.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lordevan.hyperlapse.activity.SettingActivity;
import com.lordevan.hyperlapse.activity.SettingActivity_;
import com.lordevan.timemovie.R;

public final class ResolutionChoiceListener implements DialogInterface.OnClickListener {
  ResolutionChoiceListener(SettingActivity_ activity) {
    this.activity = activity;
  }

  private SettingActivity_ activity;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Index 0 stores 1, index 1 stores 2, and any other index stores 3.
    if (which == 0) {
      SharedPreferences settings = activity.getApplicationContext()
          .getSharedPreferences("Hyperlapse", 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("resolution", 1);
      editor.commit();
    } else if (which == 1) {
      // show() does not block, so the value is saved and the choice dialog is dismissed while the
      // separate notice stays open.
      new AlertDialog.Builder(activity)
          .setTitle(R.string.common_notice)
          .setMessage(R.string.setting_resolution_alert)
          .setPositiveButton(R.string.common_ok,
              new ResolutionNoticeClickListener(this)).show();
      SharedPreferences settings = activity.getApplicationContext()
          .getSharedPreferences("Hyperlapse", 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("resolution", 2);
      editor.commit();
    } else {
      SharedPreferences settings = activity.getApplicationContext()
          .getSharedPreferences("Hyperlapse", 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("resolution", 3);
      editor.commit();
    }

    SettingActivity.onResolutionChanged(activity);
    dialog.dismiss();
  }
}
