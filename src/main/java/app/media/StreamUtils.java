package app.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class StreamUtils {

    /**
     * Reads the whole stream as UTF-8 text and closes it; a read failure is thrown unchecked.
     */
    static String readString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Malformed UTF-8 is replaced, not thrown.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Only the exception text is kept, not the exception as cause.
            throw new MessageRuntimeException(e.toString());
        } finally {
            try {
                // A close failure is dropped, never replacing the result or the read error.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
