/*
 * Gson adapter that maps JSON arrays to Java arrays of a given component type and back. Each
 * element is read and written through a RuntimeTypeWrapper built around the element adapter.
 * Arrays are accessed reflectively with java.lang.reflect.Array, so the adapter works on a plain
 * Object.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapts an array of objects.
 */
public final class ObjectArrayAdapter<E> extends TypeAdapter<Object> {
	public static final ArrayAdapterFactory FACTORY = new ArrayAdapterFactory();

	private final Class<E> elementType;
	private final RuntimeTypeWrapper elementAdapter;

	public ObjectArrayAdapter(Gson context, TypeAdapter<E> componentTypeAdapter,
	        Class<E> componentType) {
		this.elementAdapter = new RuntimeTypeWrapper<E>(context, componentTypeAdapter,
		        componentType);
		this.elementType = componentType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Object read(JsonReader in) throws IOException {
		// A JSON null yields a null array, whereas an empty JSON array yields a zero-length array.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}

		// The element count is unknown until endArray, so elements are collected in a list first
		// and then copied into an array of exactly that size.
		List<E> list = new ArrayList<E>();
		in.beginArray();
		while (in.hasNext()) {
			E instance = (E) elementAdapter.read(in);
			list.add(instance);
		}
		in.endArray();

		Object array = Array.newInstance(elementType, list.size());
		for (int i = 0; i < list.size(); i++) {
			Array.set(array, i, list.get(i));
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void write(JsonWriter out, Object value) throws IOException {
		// A null array is written as JSON null rather than as an empty array.
		if (value == null) {
			out.nullValue();
			return;
		}

		out.beginArray();
		int length = Array.getLength(value);
		for (int i = 0; i < length; i++) {
			E element = (E) Array.get(value, i);
			elementAdapter.write(out, element);
		}
		out.endArray();
	}
}
