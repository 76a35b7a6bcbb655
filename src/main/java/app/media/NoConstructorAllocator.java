/*
 * Gson UnsafeAllocator whose newInstance always throws UnsupportedOperationException naming the
 * requested class.
 */
package app.media;

import com.google.gson.internal.UnsafeAllocator;

final class NoConstructorAllocator extends UnsafeAllocator {
	@Override
	public final <T> T newInstance(Class<T> koClass) {
		throw new UnsupportedOperationException("Cannot allocate " + koClass);
	}
}
