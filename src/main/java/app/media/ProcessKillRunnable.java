/*
 * When run, ends the current app process by killing its own pid.
 */
package app.media;

final class ProcessKillRunnable implements Runnable {

    private SampleTestReceiver receiver;

    ProcessKillRunnable(SampleTestReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
