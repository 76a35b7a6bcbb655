/*
 * Orders DiskCache entries newest first: a larger lastModified compares as -1 and sorts earlier,
 * and equal times give 0. Example: 200 against 100 returns -1, so 200 comes first.
 */
package app.media;

import java.util.Comparator;

final class ByLastModifiedComparator implements Comparator {

    private DiskCache cache;

    ByLastModifiedComparator(DiskCache cache){
        this.cache = cache;
    }

	@Override
	public final int compare(Object object1, Object object2) {
		DiskCache.CacheEntry entry1 = (DiskCache.CacheEntry)object1;
		DiskCache.CacheEntry entry2 = (DiskCache.CacheEntry)object2;
		if (entry1.lastModified > entry2.lastModified) {
			return -1;
		} else if(entry1.lastModified < entry2.lastModified){
			return 1;
		}else {
			return 0;
		}
	}

}
