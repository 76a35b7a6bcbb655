/*
 * Click handler that opens a fresh rating dialog on the settings activity's support fragment
 * manager, tagging the fragment with the dialog's simple class name.
 */
package app.media;

import android.view.View;

import com.lordevan.hyperlapse.activity.SettingActivity_;

public final class DialogOpenListener implements View.OnClickListener {
    private SettingActivity_ activity;

    public DialogOpenListener ( SettingActivity_ settingActivity )
    {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick ( View v )
    {
        BaseDialog newDialog = RatingDialogFragment.newInstance ();
        newDialog.show ( this.activity.getSupportFragmentManager ( ) , newDialog.getClass ().getSimpleName () );
    }
}
