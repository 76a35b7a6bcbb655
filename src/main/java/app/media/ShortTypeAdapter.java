/*
 * Reads JSON values into Short and writes any Number unchanged; JSON null maps to null. The value
 * is read as an int and then cast, so out-of-range numbers wrap: 40000 reads as -25536. Fractions
 * and values beyond int range raise ParseFailureException.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class ShortTypeAdapter extends TypeAdapter<Number>
{
    @Override
    public final Number read(JsonReader reader) throws IOException
    {
        return readShort(reader);
    }

    @Override
    public final void write(JsonWriter out, Number value) throws IOException
    {
        out.value(value);
    }

    private static Short readShort(JsonReader reader) throws IOException
    {
        if (reader.peek() == JsonToken.NULL)
        {
            reader.nextNull();
            return null;
        }

        try
        {
            return (short) reader.nextInt();
        }
        catch (NumberFormatException e)
        {
            throw new ParseFailureException(e);
        }
    }
}
