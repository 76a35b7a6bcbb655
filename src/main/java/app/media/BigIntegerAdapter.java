/*
 * Gson TypeAdapter that reads a JSON value into a BigInteger and writes a BigInteger back as a
 * JSON number. JSON null reads as null, and 12 or "12" both parse through nextString. A value such
 * as 1.5 or "abc" fails in the BigInteger constructor and becomes a ParseFailureException.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigInteger;

final class BigIntegerAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader in) throws IOException {
        return readBigInteger(in);
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        out.value((BigInteger) value);
    }

    private static BigInteger readBigInteger(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        try {
            return new BigInteger(in.nextString());
        } catch (NumberFormatException e) {
            throw new ParseFailureException(e);
        }
    }
}
