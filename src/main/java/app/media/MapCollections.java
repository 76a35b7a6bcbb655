/*
 * Supplies live Collection and Set views of the keys, values and entries of a map whose storage is
 * addressed by position. Each view and iterator keeps a reference to the MapCollections and works
 * only through the abstract hooks at the end, such as size2, indexOfKey, valueAt (column 0 for
 * keys, 1 for values) and removeAt. Reads therefore reflect current contents, and removals go
 * straight to the backing storage. Iterators capture the size when created and adjust it only for
 * their own removals. Shared helpers fill arrays from one column and compare sets.
 */
package app.media;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Key, value and entry views over an index-based map.
 */
abstract class MapCollections<K, V> {

    /**
     * Cached view instances; nothing in this class creates or assigns them.
     */
    MapCollections<K, V>.EntrySet    entrySet;
    MapCollections<K, V>.KeySet      keySet;
    MapCollections<K, V>.ValuesCollection values;

    /**
     * Values view: lookups use indexOfValue and removals use removeAt; adding is unsupported
     * because a value has no key to store under.
     */
    final class ValuesCollection
            implements Collection<V> {
        private MapCollections map;

        ValuesCollection(MapCollections arrayMap) {
            this.map = arrayMap;
        }

        @Override
        public final boolean add(V object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void clear() {
            this.map.clear2();
        }

        @Override
        public final boolean contains(Object object) {
            return this.map.indexOfValue(object) >= 0;
        }

        /**
         * Returns true as soon as the argument's iterator is exhausted, so an empty collection is
         * always contained; the first element not found ends the loop with false.
         */
        @Override
        public final boolean containsAll(Collection<?> collection) {
            Iterator<?> iterator = collection.iterator();
            Object object;
            do {
                if (!iterator.hasNext())
                    return true;
            } while (this.contains((object = iterator.next())));
            return false;
        }

        @Override
        public final boolean isEmpty() {
            return this.map.size2() == 0;
        }

        @Override
        public final Iterator<V> iterator() {
            return new ColumnIterator(this.map, 1);
        }

        @Override
        public final boolean remove(Object object) {
            int n;
            if ((n = this.map.indexOfValue(object)) >= 0) {
                this.map.removeAt(n);
                return true;
            }
            return false;
        }

        @Override
        public final boolean removeAll(Collection<?> collection) {
            int n = 0;
            int n2 = this.map.size2();
            // After removeAt, i and n2 step back so the same slot is checked again, because the
            // loop expects removal to shift later entries down. Example: values [a, b, c] with
            // remove {a, b}: a goes at i=0, then b sits at 0 and goes too, c stays, and the result
            // is true.
            for (int i = 0; i < n2; ++i) {
                if (collection.contains(this.map.valueAt(i, 1))) {
                    this.map.removeAt(i);
                    --i;
                    --n2;
                    n = 1;
                }
            }
            return n != 0;
        }

        @Override
        public final boolean retainAll(Collection<?> collection) {
            int n = 0;
            int n2 = this.map.size2();
            // Same step-back walk as removeAll, but it removes the values the argument lacks
            // instead of those it has.
            for (int i = 0; i < n2; ++i) {
                if (collection.contains(this.map.valueAt(i, 1)))
                    continue;
                this.map.removeAt(i);
                --i;
                --n2;
                n = 1;
            }
            return n != 0;
        }

        @Override
        public final int size() {
            return this.map.size2();
        }

        @Override
        public final Object[] toArray() {
            return this.map.toArray(1);
        }

        @Override
        public final <T> T[] toArray(T[] arrT) {
            return (T[]) this.map.toTypedArray(arrT, 1);
        }
    }

    /**
     * Key set: single lookups and removals use indexOfKey and removeAt, while the bulk methods go
     * through the java.util.Map returned by getMap.
     */
    final class KeySet
            implements Set<K> {
        private MapCollections map;

        KeySet(MapCollections arrayMap) {
            this.map = arrayMap;
        }

        @Override
        public final boolean add(K object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void clear() {
            this.map.clear2();
        }

        @Override
        public final boolean contains(Object object) {
            return this.map.indexOfKey(object) >= 0;
        }

        @Override
        public final boolean containsAll(Collection<?> collection) {
            Map map = this.map.getMap();
            for (Object object : collection) {
                if (!map.containsKey(object)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public final boolean isEmpty() {
            return this.map.size2() == 0;
        }

        @Override
        public final Iterator<K> iterator() {
            return new ColumnIterator(this.map, 0);
        }

        @Override
        public final boolean remove(Object object) {
            int n;
            if ((n = this.map.indexOfKey(object)) >= 0) {
                this.map.removeAt(n);
                return true;
            }
            return false;
        }

        @Override
        public final boolean removeAll(Collection<?> collection) {
            Map map = this.map.getMap();
            // A change is reported by comparing the map's size before and after, since Map.remove
            // on a missing key leaves the size unchanged.
            int n = map.size();
            Iterator<?> iterator = collection.iterator();
            while (iterator.hasNext()) {
                map.remove(iterator.next());
            }
            return n != map.size();
        }

        @Override
        public final boolean retainAll(Collection<?> collection) {
            Map map = this.map.getMap();
            int n = map.size();
            // Removal goes through the key-set iterator of the map from getMap; the size
            // difference again tells whether anything changed.
            Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                if (collection.contains(iterator.next()))
                    continue;
                iterator.remove();
            }
            return n != map.size();
        }

        @Override
        public final int size() {
            return this.map.size2();
        }

        @Override
        public final Object[] toArray() {
            return this.map.toArray(0);
        }

        @Override
        public final <T> T[] toArray(T[] arrT) {
            return (T[]) this.map.toTypedArray(arrT, 0);
        }

        @Override
        public final boolean equals(Object object) {
            return MapCollections.setsEqual(this, object);
        }

        @Override
        public final int hashCode() {
            // The sum of key hashes, with null counted as 0, is the hash the Set contract asks
            // for, so it matches other sets holding the same keys.
            int n = 0;
            for (int i = this.map.size2() - 1; i >= 0; --i) {
                Object object = this.map.valueAt(i, 0);
                n += object == null ? 0 : object.hashCode();
            }
            return n;
        }
    }

    /**
     * Entry set: supports reads, clear and addAll; single and bulk removal and toArray are
     * unsupported.
     */
    final class EntrySet
            implements Set {
        private MapCollections map;

        EntrySet(MapCollections arrayMap) {
            this.map = arrayMap;
        }

        @Override
        public final boolean add(Object object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(Collection collection) {
            // Every entry is written through put, but the result is true only if the entry count
            // changed, so replacing the value of an existing key returns false. Example: map {a=1}
            // with addAll {a=2}: a now maps to 2, size stays 1, result false.
            int n = this.map.size2();
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                this.map.put(entry.getKey(), entry.getValue());
            }
            return n != this.map.size2();
        }

        @Override
        public final void clear() {
            this.map.clear2();
        }

        @Override
        public final boolean contains(Object object) {
            // An entry matches only when its key is present and the value stored at that key's
            // index equals the entry's value under ArrayUtils.equal.
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry;
            int n;
            if ((n = this.map.indexOfKey((entry = (Map.Entry) object).getKey())) < 0) {
                return false;
            }
            return ArrayUtils.equal(this.map.valueAt(n, 1), entry.getValue());
        }

        @Override
        public final boolean containsAll(Collection collection) {
            Iterator iterator = collection.iterator();
            Object object;
            do {
                if (!iterator.hasNext())
                    return true;
            } while (this.contains((object = iterator.next())));
            return false;
        }

        @Override
        public final boolean isEmpty() {
            return this.map.size2() == 0;
        }

        @Override
        public final Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator(this.map);
        }

        @Override
        public final boolean remove(Object object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean removeAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean retainAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final int size() {
            return this.map.size2();
        }

        @Override
        public final Object[] toArray() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object[] toArray(Object[] arrobject) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean equals(Object object) {
            return MapCollections.setsEqual(this, object);
        }

        @Override
        public final int hashCode() {
            int n = 0;
            // Sums key hash XOR value hash for each entry, with null counted as 0, which is the
            // Map.Entry hash summed as the Set contract asks.
            for (int i = this.map.size2() - 1; i >= 0; --i) {
                Object object = this.map.valueAt(i, 0);
                Object object2 = this.map.valueAt(i, 1);
                n += ((object == null ? 0 : object.hashCode()) ^
                        (object2 == null ?
                                0 :
                                object2.hashCode()));
            }
            return n;
        }
    }

    /**
     * Iterator that is also the entry it hands out: next returns this object, so getKey and
     * getValue always read the current position. An entry kept past the next call to next shows
     * the later pair. canRemove doubles as the flag that a position is current, so the accessors
     * throw until next has been called and again after remove.
     */
    final class EntryIterator
            implements Iterator, Map.Entry<K, V> {
        private boolean  canRemove;
        private int      lastIndex;
        private MapCollections map;
        private int      index;

        @Override
        public final Object next() {
            ++this.index;
            this.canRemove = true;
            return this;
        }

        EntryIterator(MapCollections arrayMap) {
            this.map = arrayMap;
            this.canRemove = false;
            // index starts before the first slot and lastIndex is the final slot. For 3 entries,
            // next moves index to 0, 1, 2, and hasNext is false once index reaches 2.
            this.lastIndex = arrayMap.size2() - 1;
            this.index = -1;
        }

        @Override
        public final boolean hasNext() {
            return this.index < this.lastIndex;
        }

        @Override
        public final void remove() {
            if (!this.canRemove) {
                throw new IllegalStateException();
            }
            this.map.removeAt(this.index);
            // After removeAt, later entries are expected one slot lower, so index and lastIndex
            // drop by one and the next call to next lands on the entry that followed the removed
            // one.
            --this.index;
            --this.lastIndex;
            this.canRemove = false;
        }

        @Override
        public final K getKey() {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not su" +
                        "pport retaining Map.Entry objec" +
                        "ts");
            }
            return (K) this.map.valueAt(this.index, 0);
        }

        @Override
        public final V getValue() {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not su" +
                        "pport retaining Map.Entry objec" +
                        "ts");
            }
            return (V) this.map.valueAt(this.index, 1);
        }

        @Override
        public final V setValue(V v) {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not su" +
                        "pport retaining Map.Entry objec" +
                        "ts");
            }
            return (V) this.map.setValueAt(this.index, v);
        }

        @Override
        public final boolean equals(Object object) {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not su" +
                        "pport retaining Map.Entry objec" +
                        "ts");
            }
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry;
            return ArrayUtils.equal(
                    (entry = (Map.Entry) object).getKey(),
                    this.map.valueAt(this.index, 0)) &&
                    ArrayUtils.equal(
                            entry.getValue(),
                            this.map.valueAt(this.index, 1));
        }

        @Override
        public final int hashCode() {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not su" +
                        "pport retaining Map.Entry objec" +
                        "ts");
            }
            Object object = this.map.valueAt(this.index, 0);
            Object object2 = this.map.valueAt(this.index, 1);
            return (object == null ? 0 : object.hashCode()) ^
                    (object2 == null ? 0 : object2.hashCode());
        }

        @Override
        public final String toString() {
            // Calls getKey, so it throws like the accessors when no entry is current.
            return this.getKey() + "=" + this.getValue();
        }
    }

    /**
     * Iterates one column, 0 for keys and 1 for values, over the size captured at creation; index
     * starts at 0 by field default.
     */
    final class ColumnIterator<T>
            implements Iterator<T> {
        private boolean  canRemove;
        private int      column;
        private int      index;
        private MapCollections map;
        private int      size;

        ColumnIterator(MapCollections arrayMap, int n) {
            this.map = arrayMap;
            this.canRemove = false;
            this.column = n;
            this.size = arrayMap.size2();
        }

        @Override
        public final boolean hasNext() {
            return this.index < this.size;
        }

        @Override
        public final T next() {
            T object = (T) this.map.valueAt(this.index, this.column);
            ++this.index;
            this.canRemove = true;
            return object;
        }

        @Override
        public final void remove() {
            if (!this.canRemove) {
                throw new IllegalStateException();
            }
            // index is stepped back first so it names the slot that next just returned; then that
            // slot is removed and the captured size shrinks to match.
            --this.index;
            --this.size;
            this.canRemove = false;
            this.map.removeAt(this.index);
        }
    }

    /**
     * Copies column n (0 keys, 1 values) into a new array sized to the current entry count.
     */
    public final Object[] toArray(int n) {
        int n2;
        Object[] arrobject = new Object[n2 = this.size2()];
        for (int i = 0; i < n2; ++i) {
            arrobject[i] = this.valueAt(i, n);
        }
        return arrobject;
    }

    public final <T> T[] toTypedArray(T[] arrT, int n) {
        int n2 = this.size2();
        // Follows the Collection.toArray(T[]) contract: an array that is too small is replaced by
        // a new one of the same component type made through reflection; otherwise the given array
        // is filled in place.
        Object[] arrobject = arrT.length < n2 ?
                (Object[]) Array.newInstance(
                        arrT.getClass().getComponentType(),
                        n2) :
                arrT;
        for (int i = 0; i < n2; ++i) {
            arrobject[i] = this.valueAt(i, n);
        }
        // A larger array gets null just after the last element. Example: length 5 with 3 entries
        // fills slots 0 to 2, sets slot 3 to null and leaves slot 4 untouched.
        if (arrobject.length > n2) {
            arrobject[n2] = null;
        }
        return (T[]) arrobject;
    }

    /**
     * Shared equals for the key and entry sets: true for the same object, or for any Set of equal
     * size whose elements this set all contains. A NullPointerException or ClassCastException from
     * containsAll counts as not equal.
     */
    public static <T> boolean setsEqual(
            Set<T> set,
            Object object) {
        if (set == object) {
            return true;
        }
        if (object instanceof Set) {
            Set set2 = (Set) object;
            try {
                return set.size() == set2.size() && set.containsAll(set2);
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Stores or replaces a key's value; EntrySet.addAll detects a new key only through a change in
     * size2.
     */
    protected abstract void put(K k, V v);

    /**
     * Current number of entries; every view's size, loop bound and array length comes from it.
     */
    protected abstract int size2();

    /**
     * A java.util.Map over the same entries, used by the bulk operations of KeySet.
     */
    protected abstract Map getMap();

    /**
     * Position of the key, or a negative number when absent; callers test for >= 0.
     */
    protected abstract int indexOfKey(Object object);

    /**
     * Same contract as indexOfKey, searching the value column.
     */
    protected abstract int indexOfValue(Object object);

    // column 0 is the key, column 1 the value
    protected abstract Object valueAt(int i, int j);

    /**
     * Replaces the value at position i; EntryIterator.setValue returns what this returns.
     */
    protected abstract V setValueAt(int i, V v);

    /**
     * Removes the entry at position i; the views' step-back logic expects later entries to move
     * down one slot.
     */
    protected abstract void removeAt(int i);

    /**
     * Removes all entries; clear on every view delegates here.
     */
    protected abstract void clear2();
}
