/*
 * Gives Gson a new DateTimeTypeAdapter when the requested raw type is exactly Date and null
 * otherwise, so subclasses of Date and all other types go to other adapters.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.Date;

final class DateTimeTypeAdapterFactory implements TypeAdapterFactory {
  @SuppressWarnings("unchecked")
   public final <T>TypeAdapter<T>create(Gson gson, TypeToken<T>typeToken) {
     return (typeToken.getRawType() == Date.class)
      ?(TypeAdapter<T>) new DateTimeTypeAdapter()
     : null;
   }
}
