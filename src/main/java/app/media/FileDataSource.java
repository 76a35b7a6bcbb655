/*
 * Exposes a local file, opened read-only with RandomAccessFile, as an mp4parser DataSource. The
 * position calls and read all share the one file pointer. map copies a byte range into a new heap
 * buffer and then puts the pointer back, so it can be called between sequential reads. close drops
 * the handle, which finalize checks before closing.
 */
package app.media;

import com.googlecode.mp4parser.DataSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public final class FileDataSource implements DataSource {
    private RandomAccessFile file;

    public FileDataSource(String fileStr) throws FileNotFoundException {
        file = new RandomAccessFile(fileStr, "r");
    }

    @Override
    public final void close() {
        if (file != null) {
            try {
                file.close();
                // Clearing the field marks the source as closed, so a second close or the later
                // finalize does not close it again.
                file = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final ByteBuffer map(long startPosition, long size) throws IOException {
        byte[] bytes;
        long whenWasPointer = file.getFilePointer();
        // The buffer is allocated at the full requested size, which is cast to int, and filled
        // from startPosition with one read.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes = new byte[(int) size]);
        file.seek(startPosition);
        file.read(bytes);
        // If the pointer was at 100, then map(500, 20) reads bytes 500 to 519 and returns the
        // pointer to 100.
        file.seek(whenWasPointer);
        return byteBuffer;
    }

    @Override
    public final long position() throws IOException {
        return file.getFilePointer();
    }

    @Override
    public final void position(long newPosition) throws IOException {
        file.seek(newPosition);
    }

    @Override
    public final int read(ByteBuffer byteBuffer) throws IOException {
        // Reads from the current file position, up to the buffer's remaining space.
        byte[] bytes = new byte[byteBuffer.remaining()];
        // At end of file this is -1, and the value is returned as is with nothing put into the
        // buffer.
        int sendBytes = file.read(bytes);
        if (sendBytes > 0) {
            byteBuffer.put(bytes, 0, sendBytes);
        }
        return sendBytes;
    }

    @Override
    public final long size() throws IOException {
        return file.length();
    }

    // Transfers are not supported; nothing is written to the target.
    @Override
    public final long transferTo(long startPosition, long count, WritableByteChannel target) {
        return 0L;
    }

    @Override
    protected final void finalize() throws Throwable {
        if (file != null) {
            file.close();
        }
        super.finalize();
    }
}
