package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.GsonTypes;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

/**
 * Gives an ObjectArrayAdapter for array types, using Gson's adapter for the component type, and
 * null for every other type.
 */
final class ArrayAdapterFactory implements TypeAdapterFactory {
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        // Matches generic array types such as List<String>[] and array classes such as int[]; any
        // other type gets null, so Gson tries its next factory.
        if (!(type instanceof GenericArrayType || (type instanceof Class && ((Class<?>) type).isArray()))) {
            return null;
        }
        Type componentType = GsonTypes.getArrayComponentType(type);
        TypeAdapter<?> componentAdapter = gson.getAdapter(TypeToken.get(componentType));
        return new ObjectArrayAdapter(gson, componentAdapter, GsonTypes.getRawType(componentType));
    }
}
