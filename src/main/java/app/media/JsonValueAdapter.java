package app.media;

import java.io.IOException;

public abstract class JsonValueAdapter
{
    public static GsonFactory factory;

    public JsonValueAdapter()
    {
    }

    /**
     * Subclasses read their value from the reader.
     */
    public abstract void read(JsonReader reader) throws IOException;
}
