package com.lanratec.movie.codec.util;

public class Checker {

	static{
		// Loads the native library on first use of this class, before the static native method can
		// be called.
		System.loadLibrary("codecutil");
	}

	/**
	 * Utility to query whether stagefright is available.
	 *
	 * @return True if stagefright is available.
	 */
	public static native boolean checkAvailableStagefright();


}
