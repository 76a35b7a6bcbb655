/*
 * Wraps one restore-purchases call on the given activity as an AndroidAnnotations background task,
 * queued under the given id and serial key with a zero start delay. Any throwable it raises is
 * handed to the default uncaught-exception handler of the running thread.
 */
package app.media;

import com.lordevan.hyperlapse.BaseActivity_;

import org.androidannotations.api.BackgroundExecutor;

public final class BackgroundActivityTask extends BackgroundExecutor.Task
{
    private BaseActivity_ activity;

    public BackgroundActivityTask ( BaseActivity_ baseActivity , String id , int runnable , String serialString )
    {
        super ( id , 0 , serialString );
        this.activity = baseActivity;
    }

    @Override
    public final void execute ()
    {
        try
        {
            BaseActivity_.runRestorePurchases ( this.activity );
        }
        catch ( Throwable throwable )
        {
            Thread.getDefaultUncaughtExceptionHandler ().uncaughtException ( Thread.currentThread () , throwable );
        }
    }
}
