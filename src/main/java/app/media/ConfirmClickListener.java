/*
 * Dialog button handler that, whichever button is pressed, calls VideoGroupAdapter.confirmAction
 * with the owner's adapter, the index range fixed at construction and null as the last argument.
 */
package app.media;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    private DialogOwner owner;
    private int startIndex;
    private int endIndex;

    ConfirmClickListener(DialogOwner owner, int startIndex, int endIndex){
        this.owner =owner;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		VideoGroupAdapter.confirmAction(owner.adapter, startIndex, endIndex, null);
	}
	
}
