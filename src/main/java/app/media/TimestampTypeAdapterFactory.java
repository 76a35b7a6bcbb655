/*
 * Gives Gson a Timestamp adapter built on whatever adapter Gson has for Date; every other type
 * gets null, so Gson tries its other factories.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.sql.Timestamp;
import java.util.Date;

final class TimestampTypeAdapterFactory implements TypeAdapterFactory {
    TimestampTypeAdapterFactory() {
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The raw type must equal Timestamp exactly, so subclasses are not handled here.
        if (type.getRawType() != Timestamp.class) {
            return null;
        }
        TypeAdapter dateAdapter = gson.getAdapter(TypeToken.get(Date.class));
        return (TypeAdapter<T>) new TimestampTypeAdapter(this, dateAdapter);
    }
}
