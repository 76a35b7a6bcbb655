package app.media;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Handles java.sql.Timestamp only, using Gson's Date adapter and returning null for other types.
 */
final class TimestampTypeAdapterFactory implements TypeAdapterFactory {
    TimestampTypeAdapterFactory() {
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.rawType != Timestamp.class) {
            return null;
        }
        TypeAdapter dateAdapter = gson.getAdapter(new TypeToken(Date.class));
        return (TypeAdapter<T>) new TimestampTypeAdapter(this, dateAdapter);
    }
}
