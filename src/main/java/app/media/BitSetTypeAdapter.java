/*
 * Converts a BitSet to and from a JSON array with one entry per bit index. Writing emits 1 or 0
 * for each index below length(), so trailing clear bits are not written and an empty set becomes
 * []. Reading accepts numbers, booleans or numeric strings as elements. It sets the bit at an
 * element's position when the value is nonzero or true. JSON null maps to a null BitSet in both
 * directions.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.BitSet;

final class BitSetTypeAdapter extends TypeAdapter<BitSet> {
    @Override
    public final BitSet read(JsonReader reader) throws IOException {
        return readBitSet(reader);
    }

    @Override
    public final void write(JsonWriter out, BitSet src) throws IOException {
        if (src == null) {
            out.nullValue();
            return;
        }

        out.beginArray();
        // length() is one past the highest set bit, so bits {0, 2} give length 3 and the array
        // [1,0,1].
        for (int i = 0; i < src.length(); i++) {
            final int value = (src.get(i)) ? 1 : 0;
            out.value(value);
        }
        // closes the array
        out.endArray();
    }

    private static BitSet readBitSet(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        final BitSet bitset = new BitSet();
        reader.beginArray();
        int i = 0;
        JsonToken tokenType = reader.peek();
        // i counts array positions, so each slot maps to the same bit index; clear entries still
        // advance it.
        while (tokenType != JsonToken.END_ARRAY) {
            final boolean set;
            switch (tokenType) {
                case NUMBER:
                    final int intValue = reader.nextInt();
                    set = intValue != 0;
                    break;
                case BOOLEAN:
                    set = reader.nextBoolean();
                    break;
                case STRING:
                    final String stringVal = reader.nextString();
                    try {
                        final int intVal2 = Integer.parseInt(stringVal);
                        set = intVal2 != 0;
                    } catch (NumberFormatException e) {
                        // A string that is not an integer, such as "yes", makes the whole read
                        // fail.
                        throw new ParseFailureException("Error: Expecting: bitset number value (1, 0), Found: " + stringVal);
                    }
                    break;
                default:
                    // Nested arrays, objects and null elements inside the array are rejected here.
                    throw new ParseFailureException("Invalid bitset value type: " + tokenType);
            }

            if (set)
            {
                bitset.set(i);
            }
            ++i;
            tokenType = reader.peek();
        }
        reader.endArray();

        return bitset;
    }
}
