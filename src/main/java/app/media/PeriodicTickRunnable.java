/*
 * Runs one tick of a PeriodicRunner: it calls onTick on each listener that getListeners returns,
 * logs any throwable through FlurryLog, and then posts the runner's tickRunnable again after
 * intervalMillis while the runner is repeating and running.
 */
package app.media;

import java.util.Iterator;

final class PeriodicTickRunnable extends SessionTask {
    private PeriodicRunner owner;

    PeriodicTickRunnable(PeriodicRunner owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        try {
            Iterator it = this.owner.getListeners().iterator();
            while (it.hasNext()) {
                ((PeriodicRunner.TickListener) it.next()).onTick();
            }
        } catch (Throwable th) {
            // A listener that throws skips the listeners after it for this tick, but the
            // rescheduling below still runs.
            String tag = PeriodicRunner.TAG;
            FlurryLog.traceThrowable(th);
        }
        // schedule the next tick while the runner is active
        if (this.owner.repeating && this.owner.running) {
            // The owner's current tickRunnable is posted again, not necessarily this instance.
            PeriodicTickRunnable next = this.owner.tickRunnable;
            if (next != null) {
                HandlerHolder.instance.handler.postDelayed(next, this.owner.intervalMillis);
            }
        }
    }
}
