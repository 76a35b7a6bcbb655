/*
 * Adapts java.sql.Timestamp on top of Gson's Date adapter. Reading builds a Timestamp with the
 * decoded Date's millisecond time, and writing hands the Timestamp over as is.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Reads and writes a Timestamp through Gson's Date adapter; JSON null maps to null.
 */
final class TimestampTypeAdapter extends TypeAdapter<Timestamp> {
    private final TypeAdapter<Date> dateAdapter;

    TimestampTypeAdapter(TimestampTypeAdapterFactory factory, TypeAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public final Timestamp read(JsonReader in) throws IOException {
        Date date = dateAdapter.read(in);
        return date == null ? null : new Timestamp(date.getTime());
    }

    @Override
    public final void write(JsonWriter out, Timestamp value) throws IOException {
        // No conversion needed: Timestamp extends Date, so the date adapter formats it like any
        // Date, null included.
        dateAdapter.write(out, value);
    }
}
