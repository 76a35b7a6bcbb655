package app.media;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The events waiting for EventLoop.
 */
final class EventQueue extends LinkedBlockingQueue<Event> {

    /** Waits up to a second for the next event; null if none came. */
    Event pollWaiting() throws InterruptedException {
        // Null means the wait timed out; an interrupt throws InterruptedException.
        return poll(1000, TimeUnit.MILLISECONDS);
    }
}
