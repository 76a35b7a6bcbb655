/*
 * Session task whose execute runs one step of the wrapped agent session.
 */
package app.media;

final class SessionAction extends SessionTask {

    private AgentSession agentSession;

    SessionAction(AgentSession agentSession) {
        this.agentSession = agentSession;
    }

    @Override
    public final void execute() {
        agentSession.runStep();

    }

}
