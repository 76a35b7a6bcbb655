package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class TypeAdapters {
    private TypeAdapters() {
    }

    /**
     * Writes each enum constant by its name, or by its SerializedName when it has one, and reads
     * it back by that name. JSON null maps to null; an unknown name reads as null.
     */
    static final class EnumTypeAdapter<T extends Enum<T>> extends TypeAdapter<T> {
        private final Map<String, T> nameToConstant = new HashMap<String, T>();
        private final Map<T, String> constantToName = new HashMap<T, String>();

        EnumTypeAdapter(Class<T> classOfT) {
            try {
                for (T constant : classOfT.getEnumConstants()) {
                    String name = constant.name();
                    // getField takes the Java constant name, so the annotation is looked up before
                    // the name is swapped for the serialized one.
                    SerializedName annotation = classOfT.getField(name).getAnnotation(SerializedName.class);
                    if (annotation != null) {
                        name = annotation.value();
                    }
                    // If two constants share a serialized name, the later one wins on read; each
                    // still writes its own name.
                    nameToConstant.put(name, constant);
                    constantToName.put(constant, name);
                }
            } catch (NoSuchFieldException e) {
                // Every constant is a public field of its enum class.
                throw new AssertionError(e);
            }
        }

        @Override
        public final T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Any name not in the map reads as null; so does a non-string value that nextString
            // accepts.
            return nameToConstant.get(in.nextString());
        }

        @Override
        public final void write(JsonWriter out, T value) throws IOException {
            // A null value goes through out.value(null), which JsonWriter writes as JSON null.
            out.value(value == null ? null : constantToName.get(value));
        }
    }
}
