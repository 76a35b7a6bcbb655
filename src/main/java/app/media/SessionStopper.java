package app.media;

/**
 * Session task whose execute ends the shared analytics session.
 */
final class SessionStopper extends SessionTask
{
    private AgentSession tracker;

    SessionStopper ( AgentSession agentSession )
    {
        this.tracker = agentSession;
    }

    @Override
    public final void execute ()
    {
        // Acts on the global hub rather than the stored tracker.
        SessionManager.getInstance ().stopSession ();
    }
}
