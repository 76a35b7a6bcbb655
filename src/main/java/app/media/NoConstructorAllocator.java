package app.media;

final class NoConstructorAllocator extends ReflectiveCall {
	@Override
	public final <T> T newInstance(Class<T> koClass) {
		// Always throws; this allocator exists so that allocation fails with the class name.
		throw new UnsupportedOperationException("Cannot allocate " + koClass);
	}
}
