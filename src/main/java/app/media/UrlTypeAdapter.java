/*
 * Writes a URL with toExternalForm and reads it with the URL constructor. JSON null and the string
 * "null" both read as null. A malformed string throws MalformedURLException, an IOException, which
 * reaches the caller.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.URL;

final class UrlTypeAdapter extends TypeAdapter<URL> {
    @Override
    public final URL read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        String nextString = reader.nextString();
        if ("null".equals(nextString)) {
            return null;
        }

        return new URL(nextString);
    }

    @Override
    public final void write(JsonWriter out, URL value) throws IOException {
        out.value(value == null ? null : value.toExternalForm());
    }
}
