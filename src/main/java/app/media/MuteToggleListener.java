package app.media;

import android.view.View;

import com.lordevan.hyperlapse.activity.RecorderActivity_;

/**
 * Flips cameraMirrored, while the paid mirror setting is on, and keeps the switch button's selected
 * state in step with it.
 */
public final class MuteToggleListener implements View.OnClickListener {
	private RecorderActivity_ recorder;

	public MuteToggleListener(RecorderActivity_ recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onClick(View v) {
		// Mirroring is paid: while the mirror setting is off, the button stays off.
		if (!this.recorder.getSharedPreferences("Hyperlapse", 0).getBoolean("mirror", false)) return;

		if (this.recorder.cameraMirrored) {
			this.recorder.switchCameraButton.setSelected(false);
			this.recorder.cameraMirrored = false;
		} else {
			this.recorder.switchCameraButton.setSelected(true);
			this.recorder.cameraMirrored = true;
		}
	}
}
