package app.media;

import java.io.IOException;

/**
 * Reads and writes Double values; JSON null maps to a null value both ways.
 */
final class DoubleTypeAdapter extends TypeAdapter {
    private Gson gson;

    DoubleTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        Number valueOf;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            valueOf = null;
        } else {
            valueOf = Double.valueOf(jsonReader.nextDouble());
        }
        return valueOf;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        Number number = (Number) obj;
        if (number == null) {
            jsonWriter.nullValue();
            return;
        }
        // The value is checked by Gson before it is written.
        Gson.access$900(number.doubleValue());
        jsonWriter.value(number);
    }
}
