/*
 * Gson adapter that reads a JSON number or null into a Byte and writes any Number unchanged.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class ByteTypeAdapter extends TypeAdapter {
    ByteTypeAdapter() {

    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        return readByte(jsonReader);
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        jsonWriter.value((Number) obj);
    }

    private static Byte readByte(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        try {
            // nextInt throws NumberFormatException for values it cannot read as an int, and the
            // catch below wraps that in ParseFailureException; the cast keeps only the low 8 bits,
            // so 200 reads as -56 and 256 as 0.
            return (byte) jsonReader.nextInt();
        } catch (NumberFormatException e) {
            throw new ParseFailureException(e);
        }
    }
}
