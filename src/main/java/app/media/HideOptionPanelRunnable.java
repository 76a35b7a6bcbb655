/*
 * Runnable that hides the option panel of the activity held by its RateItemClickListener, using
 * the static RecorderActivity.hideOptionPanel.
 */
package app.media;

import com.lordevan.hyperlapse.activity.RecorderActivity;

final class HideOptionPanelRunnable implements Runnable
{
    private RateItemClickListener holder;

    HideOptionPanelRunnable(RateItemClickListener holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        RecorderActivity.hideOptionPanel(this.holder.activity);
        return;
    }
}
