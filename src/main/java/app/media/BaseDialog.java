package app.media;

/**
 * Shared base for the app's dialog fragments; dismiss just passes through.
 */
public class BaseDialog extends AppDialogFragment {
    public void dismiss() {
        super.dismiss();
    }
}
