/*
 * Maps each key to a list of values held in a HashMap. entries flattens this into one pair per
 * stored value, in HashMap iteration order. A key with three values yields three entries, and a
 * key with an empty list yields none.
 */
package app.media;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MultiValueMap<K, V> {
    final HashMap<K, List<V>> map = new HashMap<>();

    public final ArrayList<Map.Entry<K, V>> entries() {
        final ArrayList<Map.Entry<K, V>> result = new ArrayList<>();
        final Iterator<Map.Entry<K, List<V>>> entryIter = map.entrySet().iterator();
        while (entryIter.hasNext()) {
            final Map.Entry<K, List<V>> entry = entryIter.next();
            for (final V value : entry.getValue())
                result.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), value));
        }

        return result;
    }

    /**
     * With create false, a missing key returns null. With create true, an empty list is stored and
     * returned, ready for callers to add to.
     */
    final List<V> getOrCreateList(K key, boolean create) {
        List<V> list = map.get(key);
        if (create && (list == null)) {
            list = new ArrayList<V>();
            map.put(key, list);
        }

        return list;
    }
}
