/*
 * Click handler that dismisses the ShareDialogFragment it was built with; that dialog sets it on
 * its close button.
 */
package app.media;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	private ShareDialogFragment fragment;

	DismissClickListener(ShareDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.dismiss();
	}
}
