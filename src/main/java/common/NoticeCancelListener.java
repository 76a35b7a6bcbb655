package common;

import android.content.DialogInterface;

import com.lordevan.hyperlapse.BaseActivity;

/**
 * Cancel on the purchase notice: the dialog closes itself, nothing else happens.
 */
public final class NoticeCancelListener implements DialogInterface.OnClickListener {
	private BaseActivity activity;

	public NoticeCancelListener(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Both arguments are ignored, so this listener only lets the dialog close.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
