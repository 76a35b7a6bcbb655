/*
 * Gson adapter for Boolean values. It reads JSON null as null, a string through
 * Boolean.parseBoolean and a literal boolean as is, and it writes null or a boolean literal.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class BooleanTypeAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        boolean flag;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        } else if (jsonReader.peek() == JsonToken.STRING) {
            return Boolean.parseBoolean(jsonReader.nextString());
        } else {
            flag = jsonReader.nextBoolean();
        }
        return Boolean.valueOf(flag);
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        Boolean bool = (Boolean) obj;
        if (bool == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.value(bool.booleanValue());
    }
}
