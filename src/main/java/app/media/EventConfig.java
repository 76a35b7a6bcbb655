package app.media;

/**
 * A subscription of the bus; EventLoop dispatches to it only while it is active.
 */
final class EventConfig {
    /**
     * Volatile, so a change from another thread is seen at EventLoop's next check.
     */
    volatile boolean active;
}
