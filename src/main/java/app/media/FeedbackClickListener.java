/*
 * Settings click handler that opens an email composer to a fixed feedback address, with a
 * localized subject and a localized body that embeds the OS release, the app's version name and
 * the device model.
 */
package app.media;

import android.os.Build;
import android.view.View;

import com.lordevan.hyperlapse.activity.SettingActivity;
import com.lordevan.hyperlapse.activity.SettingActivity_;
import com.lordevan.timemovie.R;

public final class FeedbackClickListener implements View.OnClickListener {
    private SettingActivity_ activity;

    public FeedbackClickListener(SettingActivity_ owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View view) {
    	SettingActivity settingActivity = this.activity;
    	
        try {
            String str = "feedback@app.example";
            String str2 = settingActivity.getString(R.string.setting_email_title);
            // getPackageInfo can throw NameNotFoundException, and the empty catch below takes that
            // or any other exception, so the click then sends nothing.
            String str3 = settingActivity.getString(R.string.setting_email_msg, String.format("OS Ver : %s\nApp Ver : %s\nModel : %s", new Object[]{Build.VERSION.RELEASE, settingActivity.getPackageManager().getPackageInfo(settingActivity.getPackageName(), 0).versionName, Build.MODEL}));
            IntentHelper.sendEmail(settingActivity.getApplicationContext(), str, str2, str3);
        } catch (Exception e) {
        }
    }
}
