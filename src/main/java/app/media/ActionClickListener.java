/*
 * Dialog button handler that, whichever button is pressed, calls VideoGroupAdapter.performAction
 * with the owner's adapter and the start and end indexes fixed at construction.
 */
package app.media;

import android.content.DialogInterface;

final class ActionClickListener implements DialogInterface.OnClickListener {

    private DialogOwner owner;
    private int startIndex;
    private int endIndex;

    ActionClickListener(DialogOwner owner, int startIndex, int endIndex){
        this.owner =owner;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		VideoGroupAdapter.performAction(owner.adapter, startIndex, endIndex);
	}
	
}
