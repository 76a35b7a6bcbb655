/*
 * Declares a random-access byte source. Callers read by offset and length through readAt, passing
 * a ReadPosition with flags. The interface also reports BufferStats counters and media fields,
 * resets its state, looks up named integer options and exposes a ByteBuffer.
 */
package app.media;

import java.nio.ByteBuffer;

public interface ByteSource {
    public final class ReadPosition {
        public int flags;
        public long offset;
        public int length;
    }

    public final class BufferStats {
        public long durationUs;
        public int bitrate;
        public int readCount;
        public int writeCount;
        public int errorCount;
        public int retryCount;

        public int keyFrames;
        public int frameCount;
        public int frameWidth;
        public int frameHeight;

        public int channels;
        public int sampleRate;
    }

    public BufferStats getStats();

    public void reset();

    public int readAt(ReadPosition options, long offset, int length);

    public int getOption(String name, int value, boolean allowed);

    public ByteBuffer getBuffer();
}
