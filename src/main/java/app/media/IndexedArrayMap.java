package app.media;

import java.util.Map;

/**
 * The Map face of a SimpleIndexedMap, whose key, value and entry views IndexedMapCollections
 * gives.
 */
abstract class IndexedArrayMap<K, V> extends SimpleIndexedMap<K, V> implements Map<K, V> {
}
