package app.media;

/**
 * The owner whose host's pending reference ClearFieldTask clears.
 */
final class TaskOwner {
    /**
     * null until set; pending is reached through parent, then host.
     */
    Parent parent;

    static final class Parent {
        Host host;
    }

    static final class Host {
        Object pending;
    }
}
