/*
 * Reads JSON values into Integer and writes any Number unchanged; JSON null maps to null. nextInt
 * also accepts numeric strings such as "12". It throws NumberFormatException for fractions like
 * 1.5 or values outside int range, and that is rethrown as ParseFailureException.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class IntegerTypeAdapter extends TypeAdapter<Number>
{
    @Override
    public final Number read(JsonReader reader) throws IOException
    {
        return readInteger(reader);
    }

    @Override
    public final void write(JsonWriter out, Number value) throws IOException
    {
        out.value(value);
    }

    private static Integer readInteger(JsonReader reader) throws IOException
    {
        if (reader.peek() == JsonToken.NULL)
        {
            reader.nextNull();
            return null;
        }

        try
        {
            final int intValue = reader.nextInt();
            return intValue;
        }
        catch (NumberFormatException e)
        {
            throw new ParseFailureException(e);
        }
    }
}
