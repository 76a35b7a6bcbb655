/*
 * Handles the rename dialog's confirm button. Empty text is ignored and the dialog stays open, and
 * text below the minimum length shows a toast. Otherwise a changed name is reported to the row's
 * delete listener before the dialog closes.
 */
package app.media;

import android.view.View;
import android.widget.Toast;

import com.lordevan.timemovie.R;

final class InputDialogClickListener implements View.OnClickListener {
    private InputDialogFragment dialog;

    InputDialogClickListener(InputDialogFragment dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        if (this.dialog.inputField.getText().length() == 0) {
            return;
        }
        if (this.dialog.inputField.getText().length() < this.dialog.minLength) {
            Toast.makeText(AppGlobals.appContext, this.dialog.getString(R.string.input_text_min_lenght, Integer.valueOf(this.dialog.minLength)), Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.dialog.target != null) {
            InputDialogFragment.RenameTarget target = this.dialog.target;
            String newName = this.dialog.inputField.getText().toString();
            // Unchanged names and rows without a listener are skipped; the listener receives the
            // row position, the item's own position and the new text.
            if (!target.name.equals(newName) && VideoListItemView.getDeleteListener(target.item.holder.view) != null) {
                VideoListItemView.getDeleteListener(target.item.holder.view).onItemRenamed(VideoListItemView.getPosition(target.item.holder.view), target.item.position, newName);
            }
        }
        this.dialog.dismiss();
    }
}
