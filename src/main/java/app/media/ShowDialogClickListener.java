/*
 * Settings click handler that creates a ShareDialogFragment with a null argument and shows it
 * through the activity's support fragment manager, tagged with the dialog's simple class name.
 */
package app.media;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lordevan.hyperlapse.activity.SettingActivity_;

public final class ShowDialogClickListener implements View.OnClickListener {
    private SettingActivity_ activity;

    public ShowDialogClickListener(SettingActivity_ owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity fragmentActivity = this.activity;
        BaseDialog dialog = ShareDialogFragment.newInstance(null);
        dialog.show(fragmentActivity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }
}
