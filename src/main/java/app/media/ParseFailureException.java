/*
 * Unchecked JSON parse error, since JsonParseException is a RuntimeException. The number adapters
 * throw it to wrap the NumberFormatException from a failed parse.
 */
package app.media;

import com.google.gson.JsonParseException;

import java.text.ParseException;

public final class ParseFailureException extends JsonParseException {
    public ParseFailureException(String message) {
        super(message);
    }

    public ParseFailureException(String message, ParseException parseException) {
        super(message, parseException);
    }

    public ParseFailureException(Exception e) {
        super(e);
    }
}
