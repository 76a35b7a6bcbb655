package app.media;

/**
 * Part of the codec self-test file (mdat sample data, offset 33660).
 */
final class ProbeDataE {
    /**
     * 8688 bytes, covering file offsets 33660 up to 42348.
     */
    static final byte[] data = new byte[8688];
}
