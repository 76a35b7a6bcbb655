package app.media;

import android.content.DialogInterface;

/**
 * The input dialog's positive button until InputDialogFragment.onStart replaces it with
 * InputDialogClickListener; nothing to do here.
 */
final class InputDialogConfirmListener implements DialogInterface.OnClickListener {
    private InputDialogFragment dialog;

    InputDialogConfirmListener(InputDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Ignores which. A click before onStart just lets the dialog close as usual.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
