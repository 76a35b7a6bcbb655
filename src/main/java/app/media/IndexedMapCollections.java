/*
 * Adapter that lets the generic MapCollections views work on an IndexedArrayMap. It turns entry
 * indexes into positions in the map's interleaved array and passes lookups, puts, removals and
 * clears on to the map.
 */
package app.media;

/**
 * Collection views that read and write the key/value array of an
 * {@link IndexedArrayMap} directly.
 */
final class IndexedMapCollections extends MapCollections {
    private IndexedArrayMap map;

    IndexedMapCollections(IndexedArrayMap map) {
        super();
        this.map = map;
    }

    /**
     * Offset 0 selects the key and offset 1 the value, so entry 2 with offset 1 reads array[5].
     */
    @Override
    protected Object valueAt(int index, int offset) {
        // keys and values are stored interleaved in one array
        return map.array[(index << 1) + offset];
    }

    @Override
    protected int size2() {
        return map.size;
    }

    @Override
    protected int indexOfKey(Object object) {
        // A null key goes to indexOfNull because hashCode cannot be called on null.
        if (object == null) {
            return map.indexOfNull();
        }
        return map.indexOf(object, object.hashCode());
    }

    @Override
    protected int indexOfValue(Object object) {
        return map.indexOfValue(object);
    }

    @Override
    protected IndexedArrayMap getMap() {
        return map;
    }

    @Override
    protected void put(Object key, Object value) {
        map.put(key, value);
    }

    @Override
    protected Object setValueAt(int index, Object value) {
        // Only the value slot is written, so no rehash is needed. For example, entry 3 writes
        // array[7] and returns what was there before.
        SimpleIndexedMap base = map;
        int valueIndex = (index << 1) + 1;
        Object old = base.array[valueIndex];
        base.array[valueIndex] = value;
        return old;
    }

    @Override
    protected void removeAt(int index) {
        map.removeAt(index);
    }

    @Override
    protected void clear2() {
        map.clear();
    }
}
