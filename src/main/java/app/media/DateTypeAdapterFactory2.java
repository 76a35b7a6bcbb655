package app.media;

import java.util.Date;

final class DateTypeAdapterFactory2 implements TypeAdapterFactory {
  @SuppressWarnings("unchecked")
   public final <T>TypeAdapter<T>create(Gson gson, TypeToken<T>typeToken) {
     // Only the exact Date raw type matches. For other types Gson gets null and tries the next
     // factory.
     return (typeToken.rawType == Date.class)
      ?(TypeAdapter<T>) new DateTypeAdapter2()
     : null;
   }
}
