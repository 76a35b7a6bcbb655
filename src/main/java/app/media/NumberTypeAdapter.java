package app.media;

import java.io.IOException;

final class NumberTypeAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonStreamReader in) throws IOException {
        // A JSON null is consumed and returned as null. Any other token must be read by
        // nextNumber.
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            return in.nextNumber();
        }
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        out.value((Number)value);
    }

}
