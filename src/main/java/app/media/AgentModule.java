package app.media;

import android.content.Context;

/**
 * Lifecycle callbacks for a module. onCreate receives no Context.
 */
public interface AgentModule 
{
    void onCreate(final AgentSession session);
    void onAttach(final AgentSession session, Context context);
    void onDetach(final AgentSession session, Context context);
    void onDestroy(final AgentSession session, Context context);
}
