package app.media;

/**
 * Gives its single adapter for one raw type and its boxed form, and null otherwise so Gson tries
 * the next factory.
 */
final class SingleTypeFactory implements TypeAdapterFactory {

    private Class rawType;
    private Class boxedType;
    private BoundAdapter adapter;

    SingleTypeFactory(Class rawType, Class boxedType, BoundAdapter adapter) {
        this.rawType = rawType;
        this.boxedType = boxedType;
        this.adapter = adapter;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Class cls = typeToken.rawType;
        // Matches by exact class identity, so subclasses and other types are not served.
        return (cls == this.rawType || cls == this.boxedType) ? (TypeAdapter<T>) this.adapter : null;
    }

    @Override
    public final String toString() {
        return "Factory[type=" + this.rawType.getName() + "+" + this.boxedType.getName() + ",adapter=" + this.adapter + "]";
    }
}
