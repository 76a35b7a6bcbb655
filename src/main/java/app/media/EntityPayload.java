package app.media;

import java.io.OutputStream;

/**
 * The body source of a RequestEntity: its writer produces the bytes.
 */
final class EntityPayload {
    interface Writer {
        /**
         * May throw any exception, so callers must catch Exception, not just IOException.
         */
        void write(OutputStream out) throws Exception;
    }

    Writer writer;
}
