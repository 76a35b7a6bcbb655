/*
 * Gson factory that supplies an EnumTypeAdapter for any concrete enum type and returns null for
 * everything else, so Gson moves on to other factories.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

final class EnumAdapterFactory
  implements TypeAdapterFactory
{
  @Override
  public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken)
  {
    Class rawType = typeToken.getRawType();
    // The abstract Enum class itself is not a concrete enum and is passed over.
    if ((!Enum.class.isAssignableFrom(rawType)) || (rawType == Enum.class)) {
      return null;
    }
    // Enum constants with bodies are anonymous subclasses; use the declaring enum type
    Class enumType = rawType;
    if (!rawType.isEnum()) {
      enumType = rawType.getSuperclass();
    }
    return new TypeAdapters.EnumTypeAdapter(enumType);
  }
}
