package common;

import android.content.DialogInterface;

import com.lordevan.hyperlapse.BaseActivity;

/**
 * OK on the purchase notice: starts buying the camera mirror feature.
 */
public final class NoticeOkListener implements DialogInterface.OnClickListener {
	private BaseActivity activity;

	public NoticeOkListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Both arguments are ignored, and the same item id is bought whichever button fires this.
		activity.buyItem("camera_mirror");
	}
}
