/*
 * Gson factory that hands out one adapter for exactly two classes, a raw type and its boxed form,
 * and declines all others.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

final class SingleTypeFactory implements TypeAdapterFactory {

    private Class rawType;
    private Class boxedType;
    private TypeAdapter adapter;

    SingleTypeFactory(Class rawType, Class boxedType, TypeAdapter adapter) {
        this.rawType = rawType;
        this.boxedType = boxedType;
        this.adapter = adapter;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Class cls = typeToken.getRawType();
        // Classes are matched by identity, so subclasses do not match; returning null lets Gson
        // try the next factory.
        return (cls == this.rawType || cls == this.boxedType) ? (TypeAdapter<T>) this.adapter : null;
    }

    @Override
    public final String toString() {
        return "Factory[type=" + this.rawType.getName() + "+" + this.boxedType.getName() + ",adapter=" + this.adapter + "]";
    }
}
