/*
 * Builds a Gson from the app's own type adapter factories and round-trips a Sample holding one
 * field of each supported kind. The tests check the JSON written for BitSet and enum constants,
 * and that malformed numbers raise ParseFailureException. They also check that version and
 * transient exclusions apply both ways, and how JSON null and the string "null" are read back.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Date;
import java.util.UUID;
import org.junit.Test;

public class GsonAdaptersTest {
    enum Colour { RED, @SerializedName("verde") GREEN }

    static class Sample {
        int count = 5;
        String name = "x";
        BigDecimal price;
        Date when;
        URI uri;
        URL url;
        UUID id;
        BitSet bits;
        String[] tags;
        Colour colour;
        /**
         * The skipped, newer and older fields keep their initial values after reading, since the
         * excluder drops them.
         */
        transient int skipped = 7;
        @Since(2.0) String newer = "n";
        @Until(1.0) String older = "o";
    }

    /** A Gson that uses only the app's own factories and adapters (the last one registered wins). */
    private static Gson gson() {
        ExclusionConfig excluder = new ExclusionConfig();
        // At version 1.0, the test expects the field with @Since(2.0) and the one with @Until(1.0)
        // both to be excluded.
        excluder.version = 1.0;
        return new GsonBuilder()
                .registerTypeAdapterFactory(new ReflectiveTypeAdapterFactory(new ObjectProvider(), FieldNamingPolicy.IDENTITY, excluder))
                .registerTypeAdapterFactory(excluder)
                .registerTypeAdapterFactory(new SingleTypeFactory(int.class, Integer.class, new IntegerTypeAdapter()))
                .registerTypeAdapterFactory(new SingleTypeFactory(String.class, String.class, new NullableStringAdapter()))
                .registerTypeAdapterFactory(new SingleTypeFactory(BigDecimal.class, BigDecimal.class, new BigDecimalAdapter()))
                .registerTypeAdapterFactory(new SingleTypeFactory(URI.class, URI.class, new UriTypeAdapter()))
                .registerTypeAdapterFactory(new SingleTypeFactory(URL.class, URL.class, new UrlTypeAdapter()))
                .registerTypeAdapterFactory(new SingleTypeFactory(UUID.class, UUID.class, new UuidTypeAdapter()))
                .registerTypeAdapterFactory(new SingleTypeFactory(BitSet.class, BitSet.class, new BitSetTypeAdapter()))
                .registerTypeAdapterFactory(DateTimeTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(new EnumAdapterFactory())
                .registerTypeAdapterFactory(ObjectArrayAdapter.FACTORY)
                .create();
    }

    @Test
    public void writesAndReadsBackAnObject() throws Exception {
        Sample in = new Sample();
        in.count = 42;
        in.name = "clip";
        in.price = new BigDecimal("1.50");
        in.when = new Date(1420070400000L);
        in.uri = new URI("http://127.0.0.1/a?b=c");
        in.url = new URL("http://127.0.0.1/v");
        in.id = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
        // With bits 0 and 2 set, the BitSet is written as one entry per index up to the highest
        // set bit, so [1,0,1].
        in.bits = new BitSet();
        in.bits.set(0);
        in.bits.set(2);
        in.tags = new String[] {"a", "b"};
        in.colour = Colour.GREEN;
        String json = gson().toJson(in);
        // json is the failure message, so a mismatch shows the written text.
        assertTrue(json, json.contains("\"bits\":[1,0,1]") && json.contains("\"colour\":\"verde\""));
        Sample out = gson().fromJson(json, Sample.class);
        assertEquals(42, out.count);
        assertEquals("clip", out.name);
        assertEquals(in.price, out.price);
        assertEquals(in.when, out.when);
        assertEquals(in.uri, out.uri);
        // URL.equals may resolve host names, so the two URLs are compared as strings.
        assertEquals(in.url.toString(), out.url.toString());
        assertEquals(in.id, out.id);
        assertEquals(in.bits, out.bits);
        assertArrayEquals(in.tags, out.tags);
        assertEquals(Colour.GREEN, out.colour);
    }

    @Test
    public void malformedNumberRaisesParseFailure() {
        // A non-numeric string in an int field and in a BigDecimal field must each throw; fail is
        // reached only if parsing succeeds.
        for (String json : new String[] {"{\"count\":\"x\"}", "{\"price\":\"abc\"}"}) {
            try {
                gson().fromJson(json, Sample.class);
                fail(json);
            } catch (ParseFailureException expected) {
            }
        }
    }

    @Test
    public void sinceUntilAndTransientFieldsAreSkipped() {
        String json = gson().toJson(new Sample());
        assertFalse(json, json.contains("newer") || json.contains("older") || json.contains("skipped"));
        Sample out = gson().fromJson("{\"newer\":\"N\",\"older\":\"O\",\"skipped\":1}", Sample.class);
        // The incoming values are ignored, so the defaults n, o and 7 survive.
        assertEquals("n", out.newer);
        assertEquals("o", out.older);
        assertEquals(7, out.skipped);
    }

    @Test
    public void jsonNullReadsAsNull() {
        // A top-level null gives no object at all.
        assertNull(gson().fromJson("null", Sample.class));
        Sample out = gson().fromJson("{\"count\":null,\"name\":null,\"uri\":\"null\",\"bits\":null,\"tags\":null}", Sample.class);
        // count is an int, so its null is skipped and the default 5 stays, while name's null does
        // replace "x"; the uri string "null" also reads as null.
        assertEquals(5, out.count);
        assertNull(out.name);
        assertNull(out.uri);
        assertNull(out.bits);
        assertNull(out.tags);
    }
}
