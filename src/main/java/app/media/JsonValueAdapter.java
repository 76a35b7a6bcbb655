/*
 * Abstract base for objects that fill themselves from a Gson JsonReader, with a static factory
 * slot.
 */
package app.media;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonValueAdapter
{
    public static JsonValueAdapter factory;

    public JsonValueAdapter()
    {
    }

    public abstract void read(JsonReader reader) throws IOException;
}
