/*
 * Unchecked exception carrying only a message, with no cause attached.
 */
package app.media;

public final class MessageRuntimeException extends RuntimeException {
	public MessageRuntimeException(String description) {
		super(description);
	}
}
