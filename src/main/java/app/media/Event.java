package app.media;

/**
 * An event in an EventQueue: the payload and the subscription it goes to.
 */
final class Event {
    Object payload;
    EventConfig config;

    /** Drops the event's references once they have been read. */
    static void release(Event event) {
        // Call only once both fields have been read; afterwards both are null.
        event.payload = null;
        event.config = null;
    }
}
