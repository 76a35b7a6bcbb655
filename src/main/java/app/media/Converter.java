/*
 * Single-method contract that turns a value of type T into a Gson JsonElement.
 */
package app.media;

import com.google.gson.JsonElement;

public interface Converter<T> {
    JsonElement convert(T value);
}
