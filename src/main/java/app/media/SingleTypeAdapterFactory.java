/*
 * Gson factory that returns one fixed TypeAdapter for a given class and all its subtypes, and null
 * for any other type so Gson goes on to its other factories.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

final class SingleTypeAdapterFactory implements TypeAdapterFactory {

    private Class type;
    private TypeAdapter adapter;

    SingleTypeAdapterFactory(Class type, TypeAdapter adapter){
        this.type = type;
        this.adapter = adapter;
    }

	@Override
	public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Example: registered with Number, a request for Integer matches, while a request for
		// String gets null.
		if (this.type.isAssignableFrom(type.getRawType())) {
			return adapter;
		} else {
			return null;
		}
	}

	@Override
	public final String toString() {
		return "Factory[typeHierarchy=" + this.type.getName() + ",adapter=" + adapter + "]";
	}

}
