/*
 * Click handler that opens the settings screen. It builds the SettingActivity_ intent from the
 * recorder activity and starts it through the builder's context.
 */
package app.media;

import android.view.View;

import com.lordevan.hyperlapse.activity.RecorderActivity_;
import com.lordevan.hyperlapse.activity.SettingActivity_;

public final class SettingsClickListener implements View.OnClickListener {
	private RecorderActivity_ activity;

	public SettingsClickListener(RecorderActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		SettingActivity_.IntentBuilder builder = SettingActivity_.intent(this.activity);
		builder.context.startActivity(builder.intent);

	}
}
