/*
 * Checked exception that carries only a detail message.
 */
package app.media;

public final class HttpMethodException extends Exception {
    public HttpMethodException(String detailMessage) {
        super(detailMessage);
    }
}
