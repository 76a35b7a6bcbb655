/*
 * Writes a URI as its ASCII string and reads it back with the URI constructor. Both JSON null and
 * the literal string "null" read as null. A string that is not a valid URI raises JsonIOException,
 * which wraps the URISyntaxException.
 */
package app.media;

import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

final class UriTypeAdapter extends TypeAdapter<URI> {
    @Override
    public final URI read(JsonReader reader) throws IOException {
        return readUri(reader);
    }

    @Override
    public final void write(JsonWriter out, URI value) throws IOException {
        // toASCIIString percent-encodes non-ASCII characters, so "é" is written as "%C3%A9".
        out.value(value == null ? null : value.toASCIIString());
    }

    private static URI readUri(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        try {
            final String nextString = reader.nextString();

            // A URI whose whole text is "null" therefore reads back as null and not as a URI.
            if ("null".equals(nextString)) {
                return null;
            }

            return new URI(nextString);
        } catch (URISyntaxException e) {
            throw new JsonIOException(e);
        }
    }
}
