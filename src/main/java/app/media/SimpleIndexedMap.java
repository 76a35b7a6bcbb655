package app.media;

/**
 * A map kept in one array, keys at even and values at odd slots, in insertion order.
 */
class SimpleIndexedMap<K, V> {
    Object[] array = new Object[8];
    int size;

    int indexOfNull() {
        return indexOf(null, 0);
    }

    /**
     * Returns the entry index of the key, or -1. The hash is that of a non-null key.
     */
    int indexOf(Object key, int hash) {
        // Entry i uses slots 2i and 2i+1; e.g. entry 3 is at 6 and 7.
        for (int i = 0; i < size; i++) {
            Object k = array[i << 1];
            // The hash check skips most equals calls; a null key matches only a null slot.
            if (key == null ? k == null : k != null && k.hashCode() == hash && key.equals(k)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfValue(Object value) {
        for (int i = 0; i < size; i++) {
            Object v = array[(i << 1) + 1];
            if (value == null ? v == null : value.equals(v)) {
                return i;
            }
        }
        return -1;
    }

    public V put(K key, V value) {
        int index = key == null ? indexOfNull() : indexOf(key, key.hashCode());
        if (index >= 0) {
            V old = (V) array[(index << 1) + 1];
            array[(index << 1) + 1] = value;
            return old;
        }
        // Full at size*2 == length; doubling 8 slots gives 16, room for eight entries.
        if ((size << 1) == array.length) {
            Object[] grown = new Object[array.length << 1];
            System.arraycopy(array, 0, grown, 0, array.length);
            array = grown;
        }
        array[size << 1] = key;
        array[(size << 1) + 1] = value;
        size++;
        return null;
    }

    /**
     * Removes entry index; later entries move down one slot.
     */
    public V removeAt(int index) {
        V old = (V) array[(index << 1) + 1];
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
        size--;
        // The vacated last pair is nulled so it holds no references.
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public void clear() {
        // Back to eight slots, dropping any grown capacity.
        array = new Object[8];
        size = 0;
    }
}
