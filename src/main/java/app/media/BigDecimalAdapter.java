/*
 * Gson TypeAdapter that reads a JSON value into a BigDecimal and writes a BigDecimal back as a
 * JSON number. JSON null reads as null. Any other token goes through nextString, so both 1.5 and
 * "1.5" are accepted. Text that BigDecimal cannot parse is rethrown as a ParseFailureException.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

final class BigDecimalAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader in) throws IOException {
        return readBigDecimal(in);
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        out.value((BigDecimal) value);
    }

    private static BigDecimal readBigDecimal(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        try {
            return new BigDecimal(in.nextString());
        } catch (NumberFormatException e) {
            throw new ParseFailureException(e);
        }
    }
}
