package app.media;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Turns a JSON tree other than JSON null into a value of the given type.
 */
interface JsonValueDeserializer<T> extends JsonTypeHandler {
    /**
     * type may be a parameterized Type, not only a Class.
     */
    T deserialize(JsonElement json, Type type);
}
