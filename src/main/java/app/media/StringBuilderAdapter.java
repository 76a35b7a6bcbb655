/*
 * Gson TypeAdapter that maps a JSON string, or any scalar that nextString accepts, to a
 * StringBuilder and back. Null is kept as null in both directions, and a builder is written as its
 * toString text.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class StringBuilderAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        return new StringBuilder(in.nextString());
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        StringBuilder builder = (StringBuilder) value;
        out.value(builder == null ? null : builder.toString());
    }
}
