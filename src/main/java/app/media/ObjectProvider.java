package app.media;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Finds how to make new instances of a type: its no-argument constructor; else a new list or map
 * for a collection or map type (a LinkedTreeMap when the keys are strings); else an allocation
 * that runs no constructor.
 */
public final class ObjectProvider {
    public ObjectProvider() {
    }

    public <T> Provider<T> get(TypeToken<T> typeToken) {
        Class<? super T> rawType = typeToken.getRawType();
        Type type = typeToken.getType();
        try {
            // Private constructors count too; setAccessible makes them callable.
            final Constructor<? super T> constructor = rawType.getDeclaredConstructor();
            constructor.setAccessible(true);
            return new Provider<T>() {
                @Override
                public T get() {
                    try {
                        return (T) constructor.newInstance();
                    } catch (Exception e) {
                        // Failures surface on each get(), not when the provider is made.
                        throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
                    }
                }
            };
        } catch (NoSuchMethodException e) {
            // Falls through to the collection, map and allocation cases.
        }
        // Reached for ArrayList's supertypes that lack a no-argument constructor, such as List or
        // Collection.
        if (rawType.isAssignableFrom(ArrayList.class)) {
            return new ArrayListProvider(this);
        }
        // A map type without type arguments counts as string-keyed.
        boolean stringKeys = !(type instanceof ParameterizedType)
                || ((ParameterizedType) type).getActualTypeArguments()[0] == String.class;
        if (stringKeys && rawType.isAssignableFrom(LinkedTreeMap.class)) {
            return new CollectionFactory(this);
        }
        if (rawType.isAssignableFrom(LinkedHashMap.class)) {
            return new SystemInfo(this);
        }
        // Anything else, including interfaces not matched above, ends here.
        return new TypeConstructor(this, rawType, type);
    }
}
