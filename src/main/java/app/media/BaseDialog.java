/*
 * A support-library DialogFragment base whose dismiss simply forwards to the superclass.
 */
package app.media;

public class BaseDialog extends android.support.v4.app.DialogFragment {
    public void dismiss() {
        super.dismiss();
    }
}
