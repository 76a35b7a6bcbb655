/*
 * Fans each session lifecycle callback out to a fixed, ordered list of modules held by a lazily
 * created singleton. The registry is built once, registering two version-checked sources by class
 * name, and the list is wrapped read-only. Each callback forwards its arguments unchanged to every
 * module in registration order.
 */
package app.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AgentModuleRegistry implements AgentModule {

    private static AgentModuleRegistry instance;
    private final List<AgentModule> modules;

    /**
     * Synchronized on the class so concurrent first calls cannot build two registries; later calls
     * return the same instance.
     */
    public static synchronized AgentModuleRegistry getInstance() {
        if (instance == null) {
            instance = new AgentModuleRegistry();
        }
        return instance;
    }

    private AgentModuleRegistry() {
        List<AgentModule> list = new ArrayList<>();
        list.add(new VersionCheckedSource("com.flurry.android.impl.analytics.FlurryAnalyticsModule", 10));
        list.add(new VersionCheckedSource("com.flurry.android.impl.ads.FlurryAdModule", 10));
        // Read-only, so the dispatch loops below can iterate without locking and no caller can add
        // or drop modules after construction.
        modules = Collections.unmodifiableList(list);
    }

    @Override
    public final void onSessionStart(AgentSession agentSession, Context context) {
        for (AgentModule agentModule : modules) {
            agentModule.onSessionStart(agentSession, context);
        }
    }

    @Override
    public final void onSessionEnd(AgentSession agentSession, Context context) {
        for (AgentModule agentModule : modules) {
            agentModule.onSessionEnd(agentSession, context);
        }
    }

    @Override
    public final void onSessionPause(AgentSession agentSession, Context context) {
        for (AgentModule agentModule : modules) {
            agentModule.onSessionPause(agentSession, context);
        }
    }

    @Override
    public final void onSessionEvent(AgentSession agentSession) {
        for (AgentModule agentModule : modules) {
            agentModule.onSessionEvent(agentSession);
        }
    }
}
