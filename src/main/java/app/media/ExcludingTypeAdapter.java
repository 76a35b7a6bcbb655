/*
 * Gson adapter used for a type that the exclusion config rejects in at least one direction. When
 * reading, it either hands the value to a delegate adapter or skips the value and returns null.
 * When writing, it either delegates or writes JSON null. The delegate is fetched from Gson on
 * first use.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class ExcludingTypeAdapter extends TypeAdapter
{
    /**
     * Fetched lazily and then cached. getDelegateAdapter looks past the excluder factory, so the
     * lookup does not return to the factory that created this adapter.
     */
    private TypeAdapter delegate;
    private ExclusionConfig excluder;
    private Gson gson;
    private boolean skipDeserialize;
    private boolean skipSerialize;
    private TypeToken type;

    ExcludingTypeAdapter(ExclusionConfig excluder, boolean skipDeserialize, boolean skipSerialize, Gson gson, TypeToken type)
    {
        this.excluder = excluder;
        this.skipDeserialize = skipDeserialize;
        this.skipSerialize = skipSerialize;
        this.gson = gson;
        this.type = type;
        return;
    }

    @Override
    public final Object read(JsonReader reader) throws IOException
    {
        Object value = null;
        if (!this.skipDeserialize) {
            if (this.delegate == null) {
                this.delegate = this.gson.getDelegateAdapter(this.excluder, this.type);
            }
            value = this.delegate.read(reader);
        } else {
            // skipValue consumes the whole value, including nested objects and arrays, so the
            // reader is left at the next token.
            reader.skipValue();
        }
        return value;
    }

    @Override
    public final void write(JsonWriter writer, Object value) throws IOException
    {
        if (!this.skipSerialize) {
            if (this.delegate == null) {
                this.delegate = this.gson.getDelegateAdapter(this.excluder, this.type);
            }
            this.delegate.write(writer, value);
        } else {
            writer.nullValue();
        }
        return;
    }
}
