package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class NumberTypeAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader in) throws IOException {
        // A JSON null is consumed and returned as null. Any other token must be read by
        // nextDouble.
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            return in.nextDouble();
        }
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        out.value((Number)value);
    }

}
