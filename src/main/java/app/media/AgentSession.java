package app.media;

/**
 * A session of the bundled analytics engine. Nothing in the app starts one: the app reaches
 * analytics only through common.SessionTracker.
 */
public final class AgentSession {
    /**
     * Neither empty method below reads settings or active.
     */
    SessionSettings settings;
    boolean active;

    /** Runs the action the session put off; this build of the engine puts none off. */
    void runDeferredAction() {
    }

    /** One step of the session (SessionAction); this build of the engine has no steps to run. */
    void runStep() {
    }
}
