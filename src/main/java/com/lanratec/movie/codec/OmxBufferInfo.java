package com.lanratec.movie.codec;

/**
 * Where an OMX codec's last output sample lies in its buffer; filled by the native side.
 */
public class OmxBufferInfo {
    /**
     * The fields stay public for the native side to set; the getters only read them.
     */
    public int offset;
    public int size;
    /**
     * In microseconds, as the getter's name says.
     */
    public long presentationTimeUs;

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public long getPresentationTimeUS() {
        return presentationTimeUs;
    }
}
