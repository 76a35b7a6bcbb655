/*
 * Settings click handler that shows a single-choice resolution dialog. It preselects the row that
 * matches the stored "resolution" preference and picks one of two string-array resources by the
 * "support_hd" flag. The dialog closes on an outside touch, and ResolutionChoiceListener handles
 * the pick.
 */
package app.media;

import android.app.AlertDialog;
import android.view.View;

import com.lordevan.hyperlapse.activity.SettingActivity_;
import com.lordevan.timemovie.R;

public final class ResolutionClickListener implements View.OnClickListener {
    private SettingActivity_ activity;

    public ResolutionClickListener(SettingActivity_ owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity_ settingActivity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(settingActivity);
        // When no resolution is stored, 1 is used, which selects row 0.
        int resolution = settingActivity.getSharedPreferences("Hyperlapse", 0).getInt("resolution", 1);
        // Stored values 1 and 2 map to rows 0 and 1, and any other value, such as 0 or 3, selects
        // row 2.
        int i = resolution == 1 ? 0 : resolution == 2 ? 1 : 2;
        builder.setTitle(R.string.setting_resolution).setSingleChoiceItems(settingActivity.getSharedPreferences("Hyperlapse", 0).getBoolean("support_hd", false)?R.array.setting_resolution_list:R.array.setting_resolution_list2, i, new ResolutionChoiceListener(settingActivity));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
