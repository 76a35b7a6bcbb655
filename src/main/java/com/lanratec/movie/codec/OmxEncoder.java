/*
 * Wraps a native encoder object with the same handle pattern as OmxDecoder. The constructor
 * creates the object only when the library is loaded, every public native method takes its id, and
 * release destroys it once.
 */
package com.lanratec.movie.codec;

import java.nio.ByteBuffer;

import app.media.NativeHandle;

public class OmxEncoder extends NativeHandle {
	private static native long newOmxEncoder();

	public static native boolean write(long _objectid, byte[] input, int size, long pts);

	/**
	 * The layout parameters (colorFormat, stride, sliceHeight, cropLeft, cropTop) match the values
	 * OmxDecoder reports, so a decoder's output description can be passed straight in.
	 */
	public static native boolean createVideoEncoder(long _objectid, int width, int height, int fps, int bitrate, int colorFormat, int stride, int sliceHeight, int cropLeft, int cropTop);

	public static native boolean createAudioEncoder(long _objectid, int sampleRate, int channelCount, int bitrate);

	public static native boolean start(long _objectid);

	public static native boolean stop(long _objectid);

	public static native int read(long _objectid, OmxBufferInfo outBufInfo);

	public static native ByteBuffer getOutputBuffer(long _objectid);

	public static native boolean destroy(long _objectid);

	/**
	 * Constructor.
	 */
	public OmxEncoder() {
		if (NativeHandle.libraryLoaded) {
			handle = newOmxEncoder();
			ownsHandle = true;
		}
	}

	@Override
	protected final void release() {
		if (handle != 0) {
			destroy(handle);
			handle = 0;
		}
	}
}
