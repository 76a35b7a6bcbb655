/*
 * Gson adapter that reads a JSON number or null as a Double, and writes any Number except NaN or
 * an infinity.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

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
            // If the token cannot be read as a double, nextDouble throws, and nothing here catches
            // it, unlike the byte and date adapters.
            valueOf = Double.valueOf(jsonReader.nextDouble());
        }
        return valueOf;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        // A null Number is written as JSON null before its double value is checked.
        Number number = (Number) obj;
        if (number == null) {
            jsonWriter.nullValue();
            return;
        }
        // NaN and infinities are refused, as JSON has no text for them.
        double value = number.doubleValue();
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification. To override this behavior, use GsonBuilder.serializeSpecialFloatingPointValues() method.");
        }
        // The original Number is written, not its double form, so an Integer 3 comes out as 3 and
        // not 3.0.
        jsonWriter.value(number);
    }
}
