/*
 * Gson adapter that keeps a JSON number as its source text wrapped in LazyNumber and passes null
 * through. Any other token, such as a string, throws ParseFailureException.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class LazyNumberAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch(token) {
        case NUMBER: return new LazyNumber(in.nextString());
        case NULL: in.nextNull(); return null;
        default: throw new ParseFailureException("Expecting number, got: " + token);
        }
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        // A null value passes the cast, and JsonWriter.value(Number) writes it as JSON null.
        out.value((Number)value);
    }

}
