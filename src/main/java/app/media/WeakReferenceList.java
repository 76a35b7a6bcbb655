/*
 * Keeps weakly referenced items in a public linked list. liveItems returns the items that are
 * still reachable, in list order. While it walks, it removes entries whose referent has been
 * collected, so the list shrinks as items are collected.
 */
package app.media;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class WeakReferenceList<T> {
    public final LinkedList<WeakReference<T>> refs = new LinkedList<>();

    public final ArrayList<T> liveItems() {
        // Sized for every reference, an upper bound, since collected ones are skipped.
        final ArrayList<T> result = new ArrayList<>(this.refs.size());
        final Iterator<WeakReference<T>> iterator = this.refs.iterator();
        while (iterator.hasNext()) {
            final T item = iterator.next().get();
            if (item == null) {
                iterator.remove();
            } else {
                result.add(item);
            }
        }

        return result;
    }
}
