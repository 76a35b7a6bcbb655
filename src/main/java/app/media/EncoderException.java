package app.media;

/**
 * Thrown when an encoder can't be configured for the asked format.
 */
public class EncoderException extends Exception {
    /**
     * A checked exception: callers that set up an encoder must handle or declare it.
     */
    public EncoderException(String message) {
        super(message);
    }
}
