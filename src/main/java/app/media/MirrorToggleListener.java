/*
 * Flips the selected state of a settings row and, when the row has a CheckHolder, persists the new
 * value under "mirror" in the "Hyperlapse" preferences. It does this only if
 * "pref_key_camera_mirror" is true. Otherwise it unchecks the activity's mirrorItem, calls
 * SettingActivity.onMirrorUnsupported and stores nothing. The casts require the toggle to be a
 * SettingsItemView at runtime.
 */
package app.media;

import android.content.SharedPreferences;
import android.view.View;

import com.lordevan.hyperlapse.activity.SettingActivity;

final class MirrorToggleListener implements View.OnClickListener {
	private SubTitleTextView toggle;

	MirrorToggleListener(SubTitleTextView toggle) {
		this.toggle = toggle;
	}

	@Override
	public final void onClick(View view) {
		toggle.setSelected(!toggle.isSelected());
		if (((SettingsItemView) toggle).onCheckedChangeListener != null) {
			SettingsItemView.CheckHolder holder = ((SettingsItemView) toggle).onCheckedChangeListener;
			boolean selected = toggle.isSelected();
			if (!holder.activity.getApplicationContext()
					.getSharedPreferences("Hyperlapse", 0)
					.getBoolean("pref_key_camera_mirror", false)) {
				holder.activity.mirrorItem.setCheck(false);
				SettingActivity.onMirrorUnsupported(holder.activity);
				return;
			}
			SharedPreferences.Editor editor = holder.activity
					.getSharedPreferences("Hyperlapse", 0).edit();
			editor.putBoolean("mirror", selected);
			// commit writes synchronously, so the value is on disk before the click handler
			// returns.
			editor.commit();
		}

	}
}
