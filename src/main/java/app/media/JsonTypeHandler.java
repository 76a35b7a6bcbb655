package app.media;

/**
 * A custom serializer or deserializer handed to ConditionalTypeAdapterFactory.
 */
interface JsonTypeHandler {
}
