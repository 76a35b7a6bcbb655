/*
 * Stores a StringBuffer as a plain JSON string and rebuilds a new buffer from it on read; JSON
 * null maps to null both ways. nextString also accepts numbers, so 12 reads as a buffer holding
 * "12".
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class StringBufferTypeAdapter extends TypeAdapter<StringBuffer> {
    @Override
    public final StringBuffer read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        
        return new StringBuffer(reader.nextString());
    }

    @Override
    public final void write(JsonWriter out, StringBuffer value) throws IOException {
        out.value(value == null ? null : value.toString());
    }
}
