package app.media;

import android.content.Context;

/**
 * Lifecycle callbacks for a module. onSessionEvent receives no Context.
 */
public interface AgentModule 
{
    void onSessionEvent(final AgentSession session);
    void onSessionStart(final AgentSession session, Context context);
    void onSessionEnd(final AgentSession session, Context context);
    void onSessionPause(final AgentSession session, Context context);
}
