/*
 * Adapts a Worker to Runnable so that its doWork runs wherever the runnable is executed.
 */
package app.media;

final class DelegateRunnable implements Runnable
{
    private Worker delegate;

    DelegateRunnable(Worker sw)
    {
        delegate = sw;
    }

    @Override
    public final void run()
    {
        delegate.doWork();
    }
}
