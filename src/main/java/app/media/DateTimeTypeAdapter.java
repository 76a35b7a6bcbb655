/*
 * Gson adapter that writes a Date as medium-style US date and time text and reads one back by
 * trying the default-locale medium format, then the US one, then ISO-8601 in UTC with a literal Z.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeTypeAdapter extends TypeAdapter<Date> {
  /**
   * Factory that hands out a new instance of this adapter only for Date.
   */
  public static final DateTimeTypeAdapterFactory FACTORY = new DateTimeTypeAdapterFactory();
  private final DateFormat usFormat = DateFormat.getDateTimeInstance(
          DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
  private final DateFormat defaultFormat = DateFormat.getDateTimeInstance(
          DateFormat.MEDIUM, DateFormat.MEDIUM);
  private final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

  public DateTimeTypeAdapter() {
    // The ISO pattern reads the trailing Z as a literal, so its times are fixed to UTC here.
    isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  @Override public Date read(JsonReader in) throws IOException {
    // A JSON null is consumed and read as a null Date.
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
    return parseDate(in.nextString());
  }

  @Override public void write(JsonWriter out, Date value) throws IOException {
    writeDate(out, value);
  }

  /**
   * synchronized because DateFormat instances are not thread-safe and these are shared; if all
   * three formats fail it throws ParseFailureException naming the input.
   */
  private synchronized Date parseDate(String string) {
    try {
      return defaultFormat.parse(string);
    } catch (ParseException ignored) {
    }
    try {
      return usFormat.parse(string);
    } catch (ParseException ignored) {
    }
    try {
      return isoFormat.parse(string);
    } catch (ParseException e) {
      throw new ParseFailureException(string, e);
    }
  }

  private synchronized void writeDate(JsonWriter out, Date value) throws IOException {
    if (value == null) {
      out.nullValue();
    } else {
      out.value(usFormat.format(value));
    }
  }

}
