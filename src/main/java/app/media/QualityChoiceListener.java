/*
 * Handles a choice in the quality dialog. It writes the "qualtiy" key in the "Hyperlapse"
 * preferences, notifies SettingActivity through onQualityChanged and then dismisses the dialog.
 */
package app.media;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lordevan.hyperlapse.activity.SettingActivity;
import com.lordevan.hyperlapse.activity.SettingActivity_;

public final class QualityChoiceListener implements DialogInterface.OnClickListener {
  QualityChoiceListener(SettingActivity_ activity) {
    this.activity = activity;
  }

  private SettingActivity_ activity;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The chosen index maps to the stored value: index 0 stores 1, index 1 stores 2, and any other
    // index stores 3.
    if (which == 0) {
      SharedPreferences settings = activity.getApplicationContext()
          .getSharedPreferences("Hyperlapse", 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("qualtiy", 1);
      // commit returns only after the change is applied, so onQualityChanged below sees the new
      // value.
      editor.commit();
    } else if (which == 1) {
      SharedPreferences settings = activity.getApplicationContext()
          .getSharedPreferences("Hyperlapse", 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("qualtiy", 2);
      editor.commit();
    } else {
      SharedPreferences settings = activity.getApplicationContext()
          .getSharedPreferences("Hyperlapse", 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt("qualtiy", 3);
      editor.commit();
    }

    SettingActivity.onQualityChanged(activity);
    dialog.dismiss();
  }
}
