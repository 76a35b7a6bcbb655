/*
 * Runs the subclass's execute and catches every Throwable, printing it and reporting it through
 * traceThrowable. A failure in execute therefore does not escape run to the thread that executes
 * it.
 */
package app.media;

public abstract class SessionTask implements Runnable {

    @Override
    public final void run() {
        try {
            execute();
        }
        catch (Throwable e) {
            e.printStackTrace();
            FlurryLog.traceThrowable(e);
        }
    }

    public abstract void execute();
}
