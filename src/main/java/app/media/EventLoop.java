/*
 * Runnable that drains an event queue and passes each event's payload to a bus, skipping events
 * whose config is no longer active. It ends and clears running when the queue is empty.
 */
package app.media;

import android.util.Log;

final class EventLoop implements Runnable {

  EventLoop(EventBus bus) {
    this.dispatcher = bus;
    this.queue = new EventQueue();
  }

  final EventQueue queue;

  private final EventBus dispatcher;

  volatile boolean running;

  @Override
  public final void run() {

    try {
      while (true) {
        Event event;
        if ((event = queue.pollWaiting()) == null) {
          synchronized (this) {
            // The second poll and the clearing of running happen under this object's monitor, as
            // one step for any code that locks this loop.
            if ((event = queue.poll()) == null) {
              running = false;
              return;
            }
          }
        }

        EventBus bus = dispatcher;
        final Object payload = event.payload;
        final EventConfig config = event.config;
        // Payload and config are read before release, so nothing touches the event afterwards.
        Event.release(event);

        // only dispatch while the target is still active
        if (config.active) {
          bus.dispatch(config, payload);
        }
      }
    } catch (InterruptedException ignore) {

      final Thread thread = Thread.currentThread();
      Log.w("Event", thread.getName() + " was interruppted", ignore);

    } finally {
      running = false;
    }

  }
}
