/*
 * Java front end for a native decoder object. The constructor asks the native library for a new
 * object and keeps its id in the inherited handle. Every other native method here takes that id as
 * its first argument: to open a path or a descriptor range, to report video and audio format and
 * output layout, and to read frames into an OmxBufferInfo and a shared output ByteBuffer.
 */
package com.lanratec.movie.codec;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;

import app.media.NativeHandle;

public class OmxDecoder extends NativeHandle {
	// nativeID for native call
	private static native long newOmxDecoder();

	public static native boolean init(long _objectid, String inputFile, boolean override_with_sf);

	public static native boolean initWithFD(long _objectid,
			FileDescriptor fd, long offset, long length, boolean override_with_sf);

	public static native int getVideoWidth(long _objectid);
	public static native int getVideoHeight(long _objectid);
	public static native int getAudioChannelCount(long _objectid);
	public static native int getAudioSampleRate(long _objectid);

	public static native int readVideo(long _objectid, long time, OmxBufferInfo info, int buffer_index);
	public static native int readAudio(long _objectid, long time, OmxBufferInfo info, int buffer_index);

	public static native void destroy(long _objectid);

	public static native int getColorFormat(long _objectid);
	public static native int getStride(long _objectid);
	public static native int getSliceHeight(long _objectid);
	public static native int getCropLeft(long _objectid);
	public static native int getCropTop(long _objectid);

	public static native ByteBuffer getVideoOutputBuffer(long _objectid);
	public static native ByteBuffer getAudioOutputBuffer(long _objectid);

	/**
	 * Constructor.
	 */
	public OmxDecoder() {
		// Without the native library no object is created and the inherited handle is left as it
		// is.
		if (NativeHandle.libraryLoaded) {
			handle = newOmxDecoder();
			ownsHandle = true;
		}
	}

	@Override
	protected final void release() {
		// Zeroing the handle after destroy turns a second release into a no-op, so the native
		// object is destroyed at most once.
		if (handle != 0) {
			destroy(handle);
			handle = 0;
		}
	}
}
