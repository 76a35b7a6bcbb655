/*
 * Gson TypeAdapter that carries Boolean values as JSON strings. Writing emits "null" for null and
 * "true" or "false" otherwise. Reading turns those strings back and also accepts a real JSON null.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class BooleanAdapter extends TypeAdapter {
  @Override
  public final Object read(JsonReader reader) throws IOException {
    // A JSON null is consumed with skipValue so the reader moves past it, since nextString throws
    // on a null token.
    if (reader.peek() == JsonToken.NULL) {
      reader.skipValue();
      return null;
    }

    // Boolean.valueOf gives true only for "true", ignoring case. The string "null" gives null; anything else gives false.
    String stringValue = reader.nextString();
    if ("null".equals(stringValue)) {
      return null;
    }
    return Boolean.valueOf(stringValue);
  }

  @Override
  public final void write(JsonWriter writer, Object value) throws IOException {
    // The adapter is raw-typed, so a non-Boolean value fails at this cast.
    Boolean booleanValue = (Boolean) value;
    String stringValue = booleanValue == null ? "null" : booleanValue.toString();
    writer.value(stringValue);
  }
}
