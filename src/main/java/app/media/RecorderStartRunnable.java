package app.media;

import com.lordevan.hyperlapse.activity.RecorderActivity;

/**
 * Runnable that hides the option panel of the holder's activity.
 */
final class RecorderStartRunnable implements Runnable
{
    private RateItemClickListener holder;

    RecorderStartRunnable(RateItemClickListener holder)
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
