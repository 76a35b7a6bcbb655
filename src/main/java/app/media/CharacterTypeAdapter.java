/*
 * Gson adapter that reads a JSON string of exactly one character as a Character and writes a
 * Character back as a one-character string. JSON null passes through as null in both directions.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class CharacterTypeAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            String str;
            // A string of any other length, such as "" or "ab", throws ParseFailureException
            // instead of being cut down to one character.
            if((str = in.nextString()).length() != 1) {
                throw new ParseFailureException("Expecting character, got: " + str);
            } else {
                return str.charAt(0);
            }
        }
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        Character c = (Character)value;
        out.value(c == null ? null : String.valueOf(c.charValue()));
    }

}
