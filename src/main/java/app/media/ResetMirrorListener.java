/*
 * Click handler on the settings screen that consumes the saved camera-mirror purchase through the
 * billing service and, on success, switches mirroring off in both preferences and the settings
 * item. It does nothing unless a billing service is bound and a purchase token was saved.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.lordevan.hyperlapse.activity.SettingActivity;
import com.lordevan.hyperlapse.activity.SettingActivity_;

public final class ResetMirrorListener implements View.OnClickListener {
    private SettingActivity_ activity;
    public ResetMirrorListener( SettingActivity_ settingActivity ) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick( View onClickListener ) {
        SettingActivity_ settingActivity = this.activity;
        if ( settingActivity.billingService != null ) {
            SharedPreferences preferences = settingActivity.getApplicationContext ().getSharedPreferences ( "Hyperlapse" , Context.MODE_PRIVATE );
            String string = preferences.getString ( "token_camera_mirror" , null );
            if ( string != null ) {
                // An exception from the consume call skips all the updates below, leaving the
                // preferences and checkbox as they were.
                try {
                    // Passes in-app billing API version 3, the package name and the saved token. A
                    // response code of 0 means the purchase was consumed.
                    int result = settingActivity.billingService.consumePurchase ( 3 , settingActivity.getPackageName () , string );
                    Log.i ( SettingActivity.TAG , "Reset Purchased Item : " + result );
                    if ( result == 0 ) {
                        // Clears both the pref_key_camera_mirror and mirror flags and unchecks the
                        // item, so the stored state and the screen agree after the reset.
                        SharedPreferences.Editor editor = settingActivity.getApplicationContext ().getSharedPreferences ( "Hyperlapse" , Context.MODE_PRIVATE ).edit ();
                        editor.putBoolean ( "pref_key_camera_mirror" , false );
                        editor.commit ();
                        settingActivity.mirrorItem.setCheck ( false );
                        SharedPreferences.Editor edit = settingActivity.getApplicationContext ().getSharedPreferences ( "Hyperlapse" , Context.MODE_PRIVATE ).edit ();
                        edit.putBoolean ( "mirror" , false );
                        edit.commit ();
                    }
                } catch ( Exception localRemoteException ) {
                }
            }
        }
    }
}
