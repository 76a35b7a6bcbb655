package app.media;

/**
 * A piece of work that DelegateRunnable runs.
 */
interface Worker {
    /**
     * Takes no arguments and returns nothing, so an implementer carries its own state.
     */
    void doWork();
}
