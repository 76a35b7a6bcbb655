/*
 * Serialises an InetAddress as its textual IP and reads it back through InetAddress.getByName;
 * JSON null maps to null in both directions. getByName also accepts host names, so reading a name
 * may trigger a DNS lookup and throw UnknownHostException, which is an IOException.
 */
package app.media;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.InetAddress;

final class InetAddressTypeAdapter extends TypeAdapter<InetAddress> {
    @Override
    public final InetAddress read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        final String addrString = reader.nextString();
        final InetAddress addr = InetAddress.getByName(addrString);
        return addr;
    }

    @Override
    public final void write(JsonWriter out, InetAddress value) throws IOException {
        out.value(value == null ? null : value.getHostAddress());
    }
}
