package app.media;

import android.view.View;

/**
 * Later button of the rating prompt: only closes it, so it comes again.
 */
final class LaterClickListener implements View.OnClickListener {

    private RatingDialogFragment dialog;

    LaterClickListener(RatingDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
