/*
 * A Provider that bundles an ObjectProvider, a callback Provider and a Type, and answers get() by
 * delegating to the callback.
 */
package app.media;

import android.text.TextUtils;

import java.lang.reflect.Type;

public class ModuleHolder implements Provider {
    public ObjectProvider module;
    public Provider callback;
    public Type type;
    public ModuleHolder(){}
    /**
     * Reflectively calls a static no-argument getInstance on the named class and casts the result
     * to AgentModule. An empty name or any failure yields null after tracing the throwable.
     */
    public static AgentModule loadInstance(String str) {
        if(TextUtils.isEmpty(str)) return null;
        try {
            return (AgentModule) Class.forName(str).getDeclaredMethod("getInstance", new Class[0]).invoke(null, (Object[]) null);
        } catch(Exception e) {
            new StringBuilder("FlurryModule ").append(str).append(" is not available:");
            FlurryLog.traceThrowable(e);
            return null;
        }
    }
    public ModuleHolder(ObjectProvider objectProvider, Provider imageLoadedCallback, Type type) {
        this.module = objectProvider;
        this.callback = imageLoadedCallback;
        this.type = type;
    }
    @Override
    public Object get() {
        return this.callback.get();
    }
}
