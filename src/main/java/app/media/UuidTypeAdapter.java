/*
 * Writes a UUID as its hyphenated string form and parses it back with UUID.fromString; JSON null
 * maps to null. A badly formed string throws IllegalArgumentException, which passes through
 * unwrapped.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.UUID;

final class UuidTypeAdapter extends TypeAdapter<UUID> {
    @Override
    public final UUID read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        return UUID.fromString(reader.nextString());
    }

    @Override
    public final void write(JsonWriter out, UUID value) throws IOException {
        out.value(value == null ? null : value.toString());
    }
}
