/*
 * Static native entry points for an audio resampler, configured with input and output rates,
 * channel count and sample width, then fed 16-bit sample buffers.
 */
package com.lanratec.movie.resample;

public class Resample {
    public native static void initialize(int inputRate, int outputRate, int channels, int bitsPerSample);
    public native static int process(short[] in, short[] out, int samplesPerChannel, boolean sinkFull);
    public native static void close();
}
