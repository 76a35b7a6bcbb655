/*
 * Settings click handler for the storage location. On API 19 and later it only shows a long toast
 * saying the external SD card is not supported. On earlier versions it offers inner storage alone,
 * or inner and external storage when StorageUtils finds an external card. With both rows, external
 * is preselected when the "ext_sdcard" preference is true, and ExtSdcardDialogListener handles the
 * pick.
 */
package app.media;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.lordevan.hyperlapse.activity.SettingActivity_;
import com.lordevan.timemovie.R;

public final class StorageClickListener implements View.OnClickListener {
    private SettingActivity_ activity;

    public StorageClickListener(SettingActivity_ owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity_ settingActivity = this.activity;
        if (Build.VERSION.SDK_INT >= 19) {
            Toast.makeText(AppGlobals.appContext, R.string.setting_kitkat_does_not_support_external_sdcard, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(settingActivity);
        String[] strArr;
        int i;
        if (StorageUtils.hasExternalSdCard()) {
            strArr = new String[]{settingActivity.getString(R.string.setting_storage_inner), settingActivity.getString(R.string.setting_storage_external)};
            // Index 1 is the external row and 0 the inner row, matching the array order above; the
            // preference defaults to false, so inner is chosen when it is unset.
            i = settingActivity.getSharedPreferences("Hyperlapse", 0).getBoolean("ext_sdcard", false) ? 1 : 0;
        } else {
            strArr = new String[]{settingActivity.getString(R.string.setting_storage_inner)};
            // With a single row, index 0 is used even if ext_sdcard is still true.
            i = 0;
        }
        builder.setTitle(R.string.setting_storage).setSingleChoiceItems(strArr, i, new ExtSdcardDialogListener(settingActivity));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
