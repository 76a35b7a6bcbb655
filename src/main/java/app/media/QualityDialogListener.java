/*
 * Click handler that shows a single-choice video-quality dialog on the settings activity. The
 * stored quality preselects a row, and QualityChoiceListener handles the pick.
 */
package app.media;

import android.app.AlertDialog;
import android.view.View;

import com.lordevan.hyperlapse.activity.SettingActivity_;
import com.lordevan.timemovie.R;

public final class QualityDialogListener implements View.OnClickListener
{
    private SettingActivity_ activity;

    public QualityDialogListener ( SettingActivity_ settingActivity )
    {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick ( View v )
    {
        final SettingActivity_ settingActivity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder ( settingActivity );
        // The stored value maps to a row index. 1 gives row 0, and 2 (also the default when
        // nothing is stored) gives row 1. Any other value gives row 2, so a stored 3 checks the
        // third row.
        int quality = settingActivity.getSharedPreferences ( "Hyperlapse", 0 ).getInt ( "qualtiy", 2 );
        int checkItem = 1;
        if ( quality == 1 )
        {
            checkItem = 0;
        }
        else if ( quality == 2 )
        {
            checkItem = 1;
        }
        else
        {
            checkItem = 2;
        }

        builder.setTitle ( R.string.setting_video_quality );
        builder.setSingleChoiceItems ( R.array.setting_quality_list , checkItem , new QualityChoiceListener( settingActivity ) );
        AlertDialog newDialog = builder.create ();
        // A tap outside the dialog dismisses it without changing the preference.
        newDialog.setCanceledOnTouchOutside ( true );
        newDialog.show ();
    }
}
