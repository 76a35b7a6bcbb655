/*
 * Holds a native image filter object and a table of named presets. The constructor creates the
 * native object unconditionally, and filter() forwards a raw frame plus orientation and effect
 * options to it using the stored handle. A second group of native calls (initGLFilter,
 * renderGLFilter, setGLFilterType, setGLPreviewSize, setScaleFilter, destroyGLFilter) drives a GL
 * rendering path on the same object id, and release destroys the native object.
 */
package com.lanratec.movie.filter;

import java.nio.ByteBuffer;

import app.media.FilterPreset;
import app.media.NativeHandle;

public class Filter extends NativeHandle {
	private static native long newFilter();

	public static native int init(long _objectid, int width, int height,
			int pitch, int slice_height, int colorFormat);

	/**
	 * Private, so Java callers reach it only through filter(), which supplies the handle.
	 */
	private static native int applyFilter(long _objectid, byte[] inputBuffer,
			int offset, int size, int width, int height, int cameraID,
			int orientationType, int video_flip, int isPortrait,
			int scaleFilter_index, int selectedFilterType, int filterOption,
            boolean isInvertColor, long timestamp);

	public static native ByteBuffer getOutputBuffer(long _objectid);

	public static native void destroy(long _objectid);

    /**
     * The GL calls form a separate path from applyFilter but operate on the same native object id.
     */
    public static native int initGLFilter(long _objectId, int width, int height,
                                          int displayRotation, boolean isFrontCamera, int sensorOrientation,
                                          boolean isPortrait);

    public static native int renderGLFilter(long _objectId);

    public static native int destroyGLFilter(long _objectId);

    public static native int setGLFilterType(long _objectId, int filterType);

    public static native int setGLPreviewSize(long _objectId, int width, int height);

    public static native int setScaleFilter(long _objectId, int scaleFilter);

	/**
	 * Public and not assigned anywhere in this class.
	 */
	public ByteBuffer outputBuffer;

	// Built-in filter presets
	static {
		new FilterPreset("\ud544\ud130\uc5c6\uc74c", 0);
		new FilterPreset("Magic Hour", 55);
		new FilterPreset("X-Pro", 60);
		new FilterPreset("Emo", 58);
		new FilterPreset("Being Alone", 64);
		new FilterPreset("Snap Shot SX-70", 93);
		new FilterPreset("Weak Cross Process", 90);
		new FilterPreset("Cool Deep Blue", 76);
		new FilterPreset("Like a Picture", 79);
		new FilterPreset("Slide Film", 75);
		new FilterPreset("Faded Memory", 81);
		new FilterPreset("Under the Cafe Light", 83);
		new FilterPreset("Lite Blue", 74);
		new FilterPreset("Rusty", 70);
		new FilterPreset("Strong Cross Process", 72);
		new FilterPreset("\uc9c4\ud558\uac8c", 127);
		new FilterPreset("Lite X-Pro", 65);
		new FilterPreset("Cross Process", 71);
		new FilterPreset("Dry Black & White", 66);
		new FilterPreset("Black & White in 1962", 73);
		new FilterPreset("Old Magazine", 56);
		new FilterPreset("Grunge", 59);
		new FilterPreset("Vintage", 86);
		new FilterPreset("Like a Movie", 69);
	}

	/**
	 * Default Constructor
	 */
	public Filter() {
		// Unlike the codec classes, the handle is created here without checking
		// NativeHandle.libraryLoaded.
		super(newFilter());
	}

	/**
	 * Apply filter and other intense effect to YUV image.
	 */
	public final int filter(byte[] inputBuffer, int offset, int size, int width, int height, int cameraID, int orientationType, int video_flip, int isPortrait,
					  int scaleFilter_index, int selectedFilterType, int filterOption, boolean isInvertColor, long timestamp) {
		// The handle passed here is zero once release has run.
		return applyFilter(handle, inputBuffer, offset, size, width, height, cameraID, orientationType, video_flip, isPortrait,
				scaleFilter_index, selectedFilterType, filterOption, isInvertColor, timestamp);
	}

	@Override
    protected final void release() {
		// Zeroing after destroy makes a repeated release do nothing.
		if (handle != 0) {
			destroy(handle);
			handle = 0;
		}
	}
}
