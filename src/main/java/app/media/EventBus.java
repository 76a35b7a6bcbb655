package app.media;

/**
 * The parts of an event bus that EventLoop and ParserStateHolder use. The app's own events go
 * through de.greenrobot's EventBus; nothing posts to this one.
 */
final class EventBus {

    /** Posting state of one thread (ParserStateHolder). */
    static final class ParserFrame {
    }

    /** Hands the payload to the subscription; this bus has no subscribers to call. */
    void dispatch(EventConfig config, Object payload) {
    }
}
