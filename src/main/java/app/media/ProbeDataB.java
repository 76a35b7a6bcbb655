package app.media;

/**
 * Part of the codec self-test file (mdat sample data, offset 8496).
 */
final class ProbeDataB {
    /**
     * 8592 bytes, covering file offsets 8496 up to 17088.
     */
    static final byte[] data = new byte[8592];
}
