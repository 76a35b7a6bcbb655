/*
 * Binds one Java field to JSON for the reflective adapter. read decodes a value with the adapter
 * Gson resolves for the field's declared type and stores it through reflection. write fetches the
 * field's value and hands it to a RuntimeTypeWrapper, so a value of a subclass can use its own
 * adapter.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * One field of a reflectively adapted class, read and written with Gson's adapter for its type.
 */
final class ReflectiveBoundField extends ReflectiveTypeAdapterFactory.BoundField {
    private final Gson context;
    private final TypeToken fieldType;
    private final Field field;
    private final boolean isPrimitive;
    private final TypeAdapter adapter;

    ReflectiveBoundField(ReflectiveTypeAdapterFactory factory, String name, boolean serialized, boolean deserialized,
            Gson context, TypeToken fieldType, Field field, boolean isPrimitive) {
        super(name, serialized, deserialized);
        this.context = context;
        this.fieldType = fieldType;
        this.field = field;
        this.isPrimitive = isPrimitive;
        // Resolved once here and reused by every read and write of this field.
        this.adapter = context.getAdapter(fieldType);
    }

    @Override
    final void read(JsonReader in, Object obj) throws IOException, IllegalAccessException {
        Object value = adapter.read(in);
        // A JSON null leaves a primitive field as it is.
        if (value != null || !isPrimitive) {
            // Field.set with null on a primitive field would throw IllegalArgumentException; a
            // reference field does receive the null.
            field.set(obj, value);
        }
    }

    @Override
    final void write(JsonWriter out, Object obj) throws IOException, IllegalAccessException {
        // A fresh wrapper per write picks between the declared and runtime adapter from the actual
        // value.
        new RuntimeTypeWrapper(context, adapter, fieldType.getType()).write(out, field.get(obj));
    }
}
