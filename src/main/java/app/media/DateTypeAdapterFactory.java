package app.media;

import java.sql.Date;

/**
 * Gives DateTypeAdapter for java.sql.Date only; null lets other factories handle the type.
 */
final class DateTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        return typeToken.rawType == Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
    }
}
