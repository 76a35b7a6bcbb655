/*
 * Dialog button handler that opens the store page for the owning activity's own package, using the
 * application context; which button was pressed is ignored.
 */
package app.media;

import android.content.DialogInterface;

final class OpenStoreClickListener implements DialogInterface.OnClickListener {

    private OpenStoreOwner owner;

    OpenStoreClickListener(OpenStoreOwner owner){
        this.owner =owner;
    }

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		IntentHelper.openStore(owner.activity.getApplicationContext(), owner.activity.getPackageName());
	}
	
}
