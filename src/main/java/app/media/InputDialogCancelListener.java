package app.media;

import android.content.DialogInterface;

/**
 * The input dialog's negative button: the dialog closes itself; nothing to do here.
 */
final class InputDialogCancelListener implements DialogInterface.OnClickListener {
    private InputDialogFragment dialog;

    InputDialogCancelListener(InputDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Every button index is ignored. The dialog still closes on its own.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
