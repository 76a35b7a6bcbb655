/*
 * Session task that, when executed, runs the deferred action of the session it was built with.
 */
package app.media;

final class DeferredActionTask extends SessionTask {
    private AgentSession session;

    DeferredActionTask(AgentSession session) {
        this.session = session;
    }

    @Override
    public final void execute() {
        this.session.runDeferredAction();
    }
}
