/*
 * Write-only HTTP entity that streams its payload through the payload's writer into the request's
 * output stream. It cannot be read back or replayed, and it reports an unknown length of -1.
 */
package app.media;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

final class RequestEntity extends AbstractHttpEntity {

    private EntityPayload payload;

    RequestEntity(EntityPayload entityPayload) {
        payload = entityPayload;
    }

    @Override
    public final InputStream getContent() {
        throw new UnsupportedOperationException();
    }

    @TargetApi(9)
    public final void writeTo(OutputStream outputStream) throws IOException {
        BufferedOutputStream buffer = null;
        try {
            buffer = new BufferedOutputStream(outputStream);
            // With a null writer nothing is written, but the finally block still closes the
            // stream.
            if (payload.writer != null) {
                payload.writer.write(buffer);
            }
        } catch (IOException e) {
            // IOExceptions pass through unchanged; any other exception is wrapped, so callers only
            // ever see IOException.
            throw e;
        } catch (Exception e) {
            // The IOException(Throwable) constructor exists from API 9, so older releases keep
            // only the message text.
            if (Build.VERSION.SDK_INT >= 9) {
                throw new IOException(e);
            }
            throw new IOException(e.toString());
        } finally {
            // Closing the buffer flushes it and closes the underlying stream; close failures are
            // swallowed so they do not replace an exception already thrown.
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Throwable ignored) {
            }
        }

    }

    public final boolean isRepeatable() {
        return false;
    }

    public final boolean isStreaming() {
        return false;
    }

    public final long getContentLength() {
        return -1L;
    }

}
