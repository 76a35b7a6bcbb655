/*
 * Shows a rename dialog with one text field; its title, hint, default text, button label and
 * length limits travel in the fragment arguments. onCreateDialog copies those arguments into
 * fields and builds the AlertDialog. onStart then gives the positive button a listener that
 * validates the text and reports the rename through the RenameTarget the caller set.
 */
package app.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lordevan.timemovie.R;

public final class InputDialogFragment extends BaseDialog {
    /**
     * Package-visible so InputDialogClickListener can read the text and the minimum length.
     */
    EditText inputField;
    int minLength;
    public InputDialogFragment.RenameTarget target;
    private int maxLength;

    /**
     * Always uses the rename title and hint, with limits of 1 to 256 characters.
     */
    public static InputDialogFragment newInstance(String defaultFileName, String button_name) {
        InputDialogFragment inputDialogFragment = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", R.string.menu_rename);
        args.putInt("hint", R.string.input_new_file_name);
        args.putString("default", defaultFileName);
        args.putString("button_title", button_name);
        args.putInt("min_length", 1);
        args.putInt("max_length", 256);
        inputDialogFragment.setArguments(args);
        return inputDialogFragment;
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle arguments = getArguments();
        int titleId = arguments.getInt("title");
        int hintId = arguments.getInt("hint");
        String defaultValue = arguments.getString("default");
        String buttonName = arguments.getString("button_title");
        this.minLength = arguments.getInt("min_length");
        this.maxLength = arguments.getInt("max_length");
        ViewGroup viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        this.inputField = (EditText) viewGroup.findViewById(R.id.input);
        // A max length of 0 means no length filter, and a hint id of 0 means no hint.
        if (this.maxLength != 0) {
            this.inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        }
        if (hintId != 0) {
            this.inputField.setHint(hintId);
        }
        if (defaultValue != null) {
            this.inputField.setText(defaultValue);
        }
        builder.setView(viewGroup).setTitle(titleId).setPositiveButton(buttonName, new InputDialogConfirmListener(this)).setNegativeButton(R.string.common_cancel, new InputDialogCancelListener(this));
        return builder.create();
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void onDestroy() {
        super.onDestroy();
    }

    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public final void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so the positive button (-1) exists here. Replacing its
        // view listener bypasses the builder's listener and its automatic dismiss, so invalid
        // input leaves the dialog open.
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).getButton(-1).setOnClickListener(new InputDialogClickListener(this));
        }
    }

    /**
     * Pairs the item being renamed with its current name; the click listener compares this name
     * with the new text to skip unchanged renames.
     */
    public static final class RenameTarget {
        public VideoItemMenuListener item;
        public String name;

        public RenameTarget(VideoItemMenuListener item, String name) {
            this.item = item;
            this.name = name;
        }
    }
}
