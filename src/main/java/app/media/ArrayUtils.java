package app.media;

final class ArrayUtils {

    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Returns an ideal array size based on the given array size.
     *
     * @param size the current number of elements in the array
     * @return the ideal size to allocate for the array
     */
    public static int idealIntArraySize(int size) {
        // Works in bytes: 4 per int, rounded up to 2^i - 12. Sizes 5 and 6 give 20 bytes (5) and
        // 52 bytes (13).
        size = size * 4;
        for (int i = 4; i < 32; i++)
            if (size <= (1 << i) - 12) {
                size = (1 << i) - 12;
                break;
            }
        return size / 4;
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    static int binarySearch(int[] a, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows.
            final int mid = (lo + hi) >>> 1;
            final int midVal = a[mid];
            if (midVal < value)
                lo = mid + 1;
            else {
                if (midVal <= value)
                    return mid;
                hi = mid - 1;
            }
        }
        // A miss returns ~insertionPoint, which is always negative; e.g. insertion at 2 gives -3.
        return ~lo;
    }
}
