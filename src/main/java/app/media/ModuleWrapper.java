/*
 * Lets callers hold an AgentModule that may have nothing behind it. The wrapper itself is never
 * null, and each of its four callbacks checks the field before passing the session and context
 * through unchanged.
 */
package app.media;

import android.content.Context;

/**
 * Forwards each session callback to the wrapped module; with no module it does nothing.
 */
public class ModuleWrapper implements AgentModule {
    /**
     * Fixed at construction and may be null; the null check in each callback is the only guard
     * against it.
     */
    private final AgentModule module;

    public ModuleWrapper(AgentModule module) {
        this.module = module;
    }

    @Override
    public void onSessionEvent(AgentSession session) {
        if (module != null) {
            module.onSessionEvent(session);
        }
    }

    @Override
    public void onSessionStart(AgentSession session, Context context) {
        if (module != null) {
            module.onSessionStart(session, context);
        }
    }

    @Override
    public void onSessionEnd(AgentSession session, Context context) {
        if (module != null) {
            module.onSessionEnd(session, context);
        }
    }

    @Override
    public void onSessionPause(AgentSession session, Context context) {
        if (module != null) {
            module.onSessionPause(session, context);
        }
    }
}
