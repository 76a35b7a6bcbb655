package app.media;

import com.google.gson.JsonElement;

/**
 * Turns a non-null value into its JSON tree.
 */
interface JsonValueSerializer<T> extends JsonTypeHandler {
    /**
     * Implementations need no null check on value.
     */
    JsonElement serialize(T value);
}
