package app.media;

import java.io.IOException;
import java.util.UUID;

final class UuidTypeAdapter extends TypeAdapter<UUID> {
    @Override
    public final UUID read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        // Malformed text makes UUID.fromString throw IllegalArgumentException, which is not caught
        // here.
        return UUID.fromString(reader.nextString());
    }

    @Override
    public final void write(JsonWriter out, UUID value) throws IOException {
        out.value(value == null ? null : value.toString());
    }
}
