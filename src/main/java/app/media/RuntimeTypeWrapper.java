package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads with the adapter of the declared type. Writes with the adapter of the value's runtime
 * class when that is more specific, unless that one is only the reflective adapter and the
 * declared one is not.
 */
final class RuntimeTypeWrapper<E> extends TypeAdapter<E> {
    private final Gson context;
    private final TypeAdapter<E> delegate;
    private final Type type;

    RuntimeTypeWrapper(Gson context, TypeAdapter<E> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public final E read(JsonReader in) throws IOException {
        // JSON carries no class, so reading always uses the declared adapter.
        return delegate.read(in);
    }

    @Override
    public final void write(JsonWriter out, E value) throws IOException {
        TypeAdapter chosen = delegate;
        // Only a declared Object, type variable or plain class is widened; e.g. a String in an
        // Object field writes as a string.
        if (value != null && value.getClass() != type
                && (type == Object.class || type instanceof TypeVariable || type instanceof Class)) {
            TypeAdapter runtimeAdapter = context.getAdapter(TypeToken.get(value.getClass()));
            // A custom adapter for the declared type beats reflection on the runtime class.
            if (!(runtimeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)
                    || delegate instanceof ReflectiveTypeAdapterFactory.Adapter) {
                chosen = runtimeAdapter;
            }
        }
        chosen.write(out, value);
    }
}
