/*
 * Drives a repeating tick on the handler in HandlerHolder. start posts tickRunnable after
 * intervalMillis, and each tick notifies the listeners and posts tickRunnable again while
 * repeating and running are both true. stop removes the pending post and clears running. The
 * runner holds listeners only through WeakReferences, so a listener with no other strong reference
 * can be collected and then drops out. The runner's own methods synchronize on it, but the tick
 * reads running, repeating and intervalMillis as plain fields.
 */
package app.media;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class PeriodicRunner {
    static final String TAG;
    private final WeakReferenceList<TickListener> listeners = new WeakReferenceList<>();
    /**
     * Delay in milliseconds for the first post and for every repost, 1000 unless changed.
     */
    long intervalMillis = 1000;
    boolean repeating = true;
    boolean running = false;
    /**
     * The same runnable is posted by start, removed by stop and posted again by each tick; while
     * it is null, start and stop only flip the flag.
     */
    PeriodicTickRunnable tickRunnable = new PeriodicTickRunnable(this);

    public interface TickListener {
        void onTick();
    }

    static {
        TAG = PeriodicRunner.class.getSimpleName();
    }

    /**
     * A call while running does nothing, so repeated starts cannot queue a second chain of ticks.
     */
    public final synchronized void start() {
        if (!this.running) {
            if (this.tickRunnable != null) {
                HandlerHolder.instance.handler.postDelayed(this.tickRunnable, this.intervalMillis);
            }
            this.running = true;
        }
    }

    public final synchronized void stop() {
        if (this.running) {
            if (this.tickRunnable != null) {
                HandlerHolder.instance.handler.removeCallbacks(this.tickRunnable);
            }
            this.running = false;
        }
    }

    public final synchronized boolean isRunning() {
        return this.running;
    }

    /**
     * A null listener is ignored, and adding the same listener twice stores two references.
     */
    public final synchronized void addListener(TickListener tickListener) {
        WeakReferenceList<TickListener> list = this.listeners;
        if (tickListener != null) {
            list.refs.add(new WeakReference(tickListener));
        }
    }

    /**
     * Walks the references and prunes collected ones until it finds the first that is the same
     * object or equal, and removes only that one; returns false for null or when nothing matches.
     */
    public final synchronized boolean removeListener(TickListener tickListener) {
        WeakReferenceList<TickListener> list = this.listeners;
        if (tickListener != null) {
            Iterator iterator = list.refs.iterator();
            while (iterator.hasNext()) {
                Object current = ((WeakReference) iterator.next()).get();
                // drop references whose listener has been collected
                if (current == null) {
                    iterator.remove();
                    continue;
                }
                if (tickListener == current || tickListener.equals(current)) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts stored references, including any whose listener was collected but not yet pruned by
     * removeListener.
     */
    public final synchronized int listenerCount() {
        return this.listeners.refs.size();
    }

    final synchronized ArrayList getListeners() {
        return this.listeners.liveItems();
    }
}
