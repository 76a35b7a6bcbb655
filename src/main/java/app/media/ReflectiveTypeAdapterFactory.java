/*
 * Builds Gson type adapters that read and write objects field by field through reflection. create
 * collects the declared fields of the class and each superclass up to Object, keeps those that
 * excludeField allows in at least one direction, and names each one by its SerializedName
 * annotation or else the naming strategy. The fields go into an insertion-ordered map keyed by
 * JSON name. A repeated name anywhere in the hierarchy makes create throw
 * IllegalArgumentException. Adapter uses that map for both directions and gets new instances from
 * the ObjectProvider.
 */
package app.media;

import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.internal.GsonTypes;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {
    private final ObjectProvider constructorConstructor;
    private final FieldNamingStrategy fieldNamingPolicy;
    private final ExclusionConfig excluder;

    public ReflectiveTypeAdapterFactory(ObjectProvider c, FieldNamingStrategy f, ExclusionConfig e) {
        constructorConstructor = c;
        fieldNamingPolicy = f;
        excluder = e;
    }

    // Returns true when the field takes part in serialization (or deserialization).
    private boolean excludeField(Field field, boolean serialize) {
        // A field whose declared type is excluded at class level is dropped before any field-level
        // rule is checked.
        if (excluder.excludeClass(field.getType(), serialize)) {
            return false;
        }
        ExclusionConfig config = excluder;
        // modifiers is a bit mask, so a field is dropped if any of its modifier bits is also set
        // in the mask.
        if ((config.modifiers & field.getModifiers()) != 0) {
            return false;
        }
        // -1.0 means no version is set. Otherwise, with version 2.0, a field marked @Since(2.0) is
        // kept and one marked @Until(2.0) is dropped.
        if (config.version != -1.0) {
            Since since = field.getAnnotation(Since.class);
            Until until = field.getAnnotation(Until.class);
            boolean validVersion = (since == null || since.value() <= config.version)
                    && (until == null || until.value() > config.version);
            if (!validVersion) {
                return false;
            }
        }
        if (field.isSynthetic()) {
            return false;
        }
        if (!config.serializeInnerClasses && ExclusionConfig.isInnerClass(field.getType())) {
            return false;
        }
        if (ExclusionConfig.isAnonymousOrLocal(field.getType())) {
            return false;
        }
        // The list is picked by direction, and the first strategy that says to skip drops the
        // field.
        List<ExclusionStrategies.Strategy> strategies = serialize
                ? config.serializationStrategies
                : config.deserializationStrategies;
        if (!strategies.isEmpty()) {
            new FieldAttributes(field);
            for (ExclusionStrategies.Strategy strategy : strategies) {
                if (strategy.shouldSkipField()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson context, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        // Primitive classes such as int.class are not assignable to Object, so this returns null
        // for them and leaves those types to other factories.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }
        return new Adapter<>(constructorConstructor.get(type), getBoundFields(context, type, raw));
    }

    private LinkedHashMap getBoundFields(Gson context, TypeToken type, Class raw) {
        LinkedHashMap result = new LinkedHashMap();
        // An interface gets an empty map, so its adapter reads and writes no properties.
        if (raw.isInterface()) {
            return result;
        }
        Type declaredType = type.getType();
        while (raw != Object.class) {
            Field[] rawType = raw.getDeclaredFields();
            for (Field field : rawType) {
                boolean serialize = excludeField(field, true);
                boolean deserialize = excludeField(field, false);
                if (serialize || deserialize) {
                    field.setAccessible(true);
                    // The field's generic type is resolved against the current, possibly
                    // parameterized type, so a field of type T in Box<String> becomes String.
                    Type fieldType = GsonTypes.resolve(type.getType(), raw, field.getGenericType());
                    Field field2 = field;
                    SerializedName annotation = field2.getAnnotation(SerializedName.class);
                    String name = annotation == null ? fieldNamingPolicy.translateName(field2) : annotation.value();
                    TypeToken fieldTypeToken = TypeToken.get(fieldType);
                    boolean isPrimitive = PrimitiveTypes.isPrimitive(fieldTypeToken.getRawType());
                    BoundField boundField = new ReflectiveBoundField(this, name, serialize, deserialize, context, fieldTypeToken, field, isPrimitive);
                    // Subclass fields go in first, so a superclass field with the same JSON name
                    // also triggers this exception.
                    BoundField previous = (BoundField) result.put(boundField.name, boundField);
                    if (previous != null) {
                        throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.name);
                    }
                }
            }
            // The superclass is resolved against the current type so that type variables stay
            // bound on the next level up.
            type = TypeToken.get(GsonTypes.resolve(type.getType(), raw, raw.getGenericSuperclass()));
            raw = type.getRawType();
        }
        return result;
    }

    /**
     * Converts between JSON objects and instances using the ordered bound-field map.
     */
    public static final class Adapter<T> extends TypeAdapter<T> {
        private final Provider<T> objectConstructor;
        private final LinkedHashMap boundFields;

        private Adapter(Provider constructor, LinkedHashMap fields) {
            objectConstructor = constructor;
            boundFields = fields;
        }

        @Override
        public final T read(JsonReader in) throws IOException {
            // A JSON null returns null without asking the provider for an instance.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            T instance = objectConstructor.get();
            try {
                in.beginObject();
                while (in.hasNext()) {
                    // Unknown property names and fields not marked for deserialization are
                    // skipped, so extra JSON properties are ignored.
                    BoundField field = (BoundField) boundFields.get(in.nextName());
                    if (field == null || !field.deserialized) {
                        in.skipValue();
                    } else {
                        field.read(in, instance);
                    }
                }
            } catch (IllegalStateException e) {
                // Reader state errors, such as a token of the wrong kind, are wrapped as
                // ParseFailureException. Access errors are treated as impossible because every
                // bound field was made accessible.
                throw new ParseFailureException(e);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            in.endObject();
            return instance;
        }

        @Override
        public final void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            try {
                // Properties are written in map order: subclass fields first, then superclass
                // fields.
                Iterator iterator = boundFields.values().iterator();
                while (iterator.hasNext()) {
                    BoundField boundField = (BoundField) iterator.next();
                    if (boundField.serialized) {
                        out.name(boundField.name);
                        boundField.write(out, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError();
            }
            out.endObject();
        }
    }

    /**
     * One JSON property with its direction flags from excludeField. Subclasses do the actual
     * reading and writing of the field value.
     */
    abstract static class BoundField {
        final String name;
        final boolean serialized;
        final boolean deserialized;

        protected BoundField(String name, boolean serialized, boolean deserialized) {
            this.name = name;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }

        abstract void read(JsonReader jsonReader, Object obj) throws IOException, IllegalAccessException;

        abstract void write(JsonWriter jsonWriter, Object obj) throws IOException, IllegalAccessException;
    }
}
