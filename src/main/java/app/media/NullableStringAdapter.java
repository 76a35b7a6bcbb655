/*
 * Gson TypeAdapter for strings that also accepts other scalars on read. Null stays null, booleans
 * become "true" or "false", and numbers come back as their text through nextString. Writing emits
 * the String, or JSON null.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class NullableStringAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        if (token == JsonToken.BOOLEAN) {
            return Boolean.toString(in.nextBoolean());
        }

        return in.nextString();
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        out.value((String) value);
    }
}
