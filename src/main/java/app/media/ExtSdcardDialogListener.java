/*
 * Dialog click listener that saves the ext_sdcard preference, false for item 0 and true for any
 * other which value, commits it synchronously, calls StorageUtils.resetExternalPath, tells the
 * setting activity the storage changed, and dismisses the dialog.
 */
package app.media;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lordevan.hyperlapse.activity.SettingActivity;
import com.lordevan.hyperlapse.activity.SettingActivity_;

public final class ExtSdcardDialogListener implements DialogInterface.OnClickListener
{
	private SettingActivity_ settingActivity;

	ExtSdcardDialogListener(SettingActivity_ settingActivity)
	{
		this.settingActivity = settingActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// which is 0 for the first list item; button constants such as BUTTON_POSITIVE (-1) also
		// land in the true branch.
		if(which == 0){
			SharedPreferences prefs = settingActivity.getApplicationContext().getSharedPreferences("Hyperlapse", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ext_sdcard", false);
			editor.commit();
		}
		else{
			SharedPreferences prefs = settingActivity.getApplicationContext().getSharedPreferences("Hyperlapse", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ext_sdcard", true);
			editor.commit();
		}
		
		StorageUtils.resetExternalPath();
		SettingActivity.onStorageChanged(settingActivity);
		dialog.dismiss();
	}

}
