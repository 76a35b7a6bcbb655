/*
 * Shares to the ShareTarget stored as the clicked view's tag through ShareDialogFragment.share,
 * then dismisses that dialog.
 */
package app.media;

import android.view.View;

final class PopupItemClickListener implements View.OnClickListener {
    private ShareDialogFragment dialog;

    PopupItemClickListener(ShareDialogFragment dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ShareDialogFragment.ShareTarget target = (ShareDialogFragment.ShareTarget)v.getTag();
        ShareDialogFragment.share(this.dialog, target);
        this.dialog.dismiss();
    }
}
