/*
 * Gson adapter that converts java.sql.Date to and from text in the US-locale pattern "MMM d,
 * yyyy", meaning a month abbreviation, the day and a four-digit year, with JSON null on both sides
 * for a null date.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateTypeAdapter extends TypeAdapter {
    public static final DateTypeAdapterFactory FACTORY = new DateTypeAdapterFactory();
    /**
     * SimpleDateFormat keeps parsing state, so the read and write helpers are synchronized on this
     * adapter while they share this one formatter.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", java.util.Locale.US);

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        return readDate(jsonReader);
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        writeDate(jsonWriter, (Date) obj);
    }

    private synchronized java.sql.Date readDate(JsonReader jsonReader) throws IOException {
        java.sql.Date date = null;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
        } else {
            try {
                // The parsed java.util.Date is turned into java.sql.Date through its millisecond
                // time; text that does not match the pattern raises ParseException, which is
                // rethrown as ParseFailureException.
                date = new java.sql.Date(this.dateFormat.parse(jsonReader.nextString()).getTime());
            } catch (ParseException e) {
                throw new ParseFailureException(e);
            }
        }
        return date;
    }

    private synchronized void writeDate(JsonWriter jsonWriter, Date date) throws IOException {
        // A null date is written as JSON null rather than passed to format.
        jsonWriter.value(date == null ? null : this.dateFormat.format(date));
    }
}
