/*
 * Bridges handler objects that implement a serializer interface, a deserializer interface or both
 * into Gson. The factory's create method decides whether a requested type matches and, if so,
 * builds an adapter holding the handler halves. The adapter calls the handler for each direction
 * it implements. For the other direction it asks Gson for the next adapter after this factory and
 * caches it. A static helper in the factory averages two short sample buffers.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Per-type adapter made by the factory below; it routes each direction either to the handler or to
 * Gson's next adapter for the same token.
 */
final class ConditionalTypeAdapter<T> extends TypeAdapter<T> {
    /**
     * Resolved on the first read or write that needs it, then reused by both directions.
     */
    private TypeAdapter<T> delegateAdapter;
    private final JsonValueSerializer<T> serializer;
    private final JsonValueDeserializer<T> deserializer;
    private final Gson gson;
    private final TypeToken<T> typeToken;
    private final ConditionalTypeAdapterFactory factory;

    private ConditionalTypeAdapter(JsonValueSerializer<T> serializer, JsonValueDeserializer<T> deserializer, Gson gson, TypeToken<T> typeToken, ConditionalTypeAdapterFactory factory) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.factory = factory;
    }

    @Override
    public final T read(JsonReader reader) throws IOException {
        // With no deserializer, reading goes to the adapter Gson would pick if the owning factory
        // were skipped, so the handler can cover just one direction.
        if (this.deserializer == null) {
            TypeAdapter delegateAdapter = this.delegateAdapter;
            if (delegateAdapter == null) {
                delegateAdapter = this.gson.getDelegateAdapter(this.factory, this.typeToken);
                this.delegateAdapter = delegateAdapter;
            }
            return (T) delegateAdapter.read(reader);
        }
        // Parses the whole value into a tree first; a JSON null becomes a null result without
        // calling the deserializer, so it only ever sees non-null elements.
        JsonElement value = Streams.parse(reader);
        return value instanceof JsonNull ? null : this.deserializer.deserialize(value, this.typeToken.getType());
    }

    @Override
    public final void write(JsonWriter writer, T value) throws IOException {
        if (this.serializer == null) {
            TypeAdapter delegateAdapter = this.delegateAdapter;
            if (delegateAdapter == null) {
                delegateAdapter = this.gson.getDelegateAdapter(this.factory, this.typeToken);
                this.delegateAdapter = delegateAdapter;
            }
            delegateAdapter.write(writer, value);
        } else if (value == null) {
            writer.nullValue();
        } else {
            Streams.write(this.serializer.serialize(value), writer);
        }
    }

    /**
     * Matches either one exact type token or, when the token is null, any subtype of
     * requestedType.
     */
    public static final class ConditionalTypeAdapterFactory implements TypeAdapterFactory {

        private JsonValueSerializer<?> serializer;
        private JsonValueDeserializer<?> deserializer;
        private TypeToken<?> typeToken;
        private boolean nullSafe;
        private Class<?> requestedType;

        public ConditionalTypeAdapterFactory() {
        }

        /**
         * Averages two 16-bit sample buffers index by index: each sample is scaled to the -1..1
         * range, the two are summed, halved and scaled back. For example 16384 and 0 give (0.5 +
         * 0) * 0.5 * 32768 = 8192. The output length follows originalBuffer, so accompBuffer must
         * be at least as long.
         */
        public static short[] mixSamples(short[] originalBuffer, short[] accompBuffer) {
            short[] mixedBuffer = new short[originalBuffer.length];
            for (int i = 0; i < mixedBuffer.length; i++) {
                mixedBuffer[i] = (short) (int) ((((((float) originalBuffer[i]) / 32768.0f) + (((float) accompBuffer[i]) / 32768.0f)) * 0.5f) * 32768.0f);
            }
            return mixedBuffer;
        }

        /**
         * Builds from the handler and token, then sets requestedType, which create consults only
         * when the token is null.
         */
        ConditionalTypeAdapterFactory(JsonTypeHandler value, TypeToken<?> typeToken, boolean nullSafe, Class<?> requestedType, LogUtil.Logger comVideoEditorUtilLog) {
            this(value, typeToken);
            this.requestedType = requestedType;
        }

        /**
         * Keeps whichever serializer and deserializer halves the handler implements; checkArgument
         * rejects a handler that implements neither.
         */
        private ConditionalTypeAdapterFactory(JsonTypeHandler value, TypeToken<?> tt) {
            this.serializer = value instanceof JsonValueSerializer ? (JsonValueSerializer) value : null;
            this.deserializer = value instanceof JsonValueDeserializer ? (JsonValueDeserializer) value : null;
            boolean serializer = this.serializer != null || this.deserializer != null;
            Checks.checkArgument(serializer);
            this.typeToken = tt;
            this.nullSafe = false;
            this.requestedType = null;
        }

        @Override
        public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // An exact TypeToken match is handled, or with no token any subtype of requestedType;
            // returning null lets Gson try other factories.
            boolean assignable = this.typeToken != null ? this.typeToken.equals(typeToken) : this.requestedType.isAssignableFrom(typeToken.getRawType());
            return assignable ? new ConditionalTypeAdapter(this.serializer, this.deserializer, gson, typeToken, this) : null;
        }
    }
}
