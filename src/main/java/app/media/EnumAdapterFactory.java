package app.media;

final class EnumAdapterFactory
  implements TypeAdapterFactory
{
  @Override
  public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken)
  {
    Class rawType = typeToken.rawType;
    // Returning null tells Gson this factory does not handle the type. Enum.class itself is
    // excluded because it has no constants.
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
