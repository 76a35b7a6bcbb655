package app.media;

/**
 * One audio frame kept by Mp4Recorder until its encoder exists.
 */
final class Frame {
    byte[] data;
    int offset;
    long timestamp;
}
