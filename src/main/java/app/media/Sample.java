package app.media;

/**
 * Where one sample lies in the file written by Muxer.
 */
final class Sample {
    long offset;
    long size;

    /**
     * offset is absolute in the output file; size is in bytes.
     */
    Sample(long offset, long size) {
        this.offset = offset;
        this.size = size;
    }
}
