/*
 * Wraps an opaque record object and forwards four setters to an implementation that the static
 * block picks once by SDK level. From API 14 onward, the calls go to AccessibilityRecordHelper.
 * Below 14, create yields a holder around null and every setter does nothing. Equality and hash
 * follow the wrapped object.
 */
package app.media;

import android.os.Build;

public class VersionedHolder {
    private final Object value;

    /**
     * Each operation takes the record as an untyped Object, and the chosen implementation decides
     * what to do with it.
     */
    static interface VersionedImpl {
        public Object create();
        public void setFlag(Object o, boolean scrollable);
        public void setOffset(Object o, int offset);
        public void setCount(Object o, int itemCount);
        public void setLevel(Object o, int level);
    }

    /**
     * Fallback for SDK levels below 14: create returns null and every setter ignores its
     * arguments.
     */
    static class BaseImpl implements VersionedImpl {
        @Override
        public Object create() {
            return null;
        }
        @Override
        public void setFlag(Object o, boolean scrollable) { }
        @Override
        public void setOffset(Object o, int offset) { }
        @Override
        public void setCount(Object o, int itemCount) { }
        @Override
        public void setLevel(Object o, int level) { }
    }

    /**
     * Forwards: setFlag to setScrollable, setOffset to setFromIndex, setCount to setItemCount,
     * setLevel to setToIndex.
     */
    static class Api14Impl extends BaseImpl {
        @Override
        public Object create() {
            return AccessibilityRecordHelper.obtain();
        }
        @Override
        public void setFlag(Object o, boolean scrollable) {
            AccessibilityRecordHelper.setScrollable(o, scrollable);
        }
        @Override
        public void setOffset(Object o, int offset) {
            AccessibilityRecordHelper.setFromIndex(o, offset);
        }
        @Override
        public void setCount(Object o, int itemCount) {
            AccessibilityRecordHelper.setItemCount(o, itemCount);
        }
        @Override
        public void setLevel(Object o, int level) {
            AccessibilityRecordHelper.setToIndex(o, level);
        }
    }

    /**
     * Api15Impl and Api16Impl add nothing, so all SDK levels from 14 up behave the same.
     */
    static class Api15Impl extends Api14Impl { }

    static class Api16Impl extends Api15Impl { }

    /**
     * Chosen once at class load and shared by every holder.
     */
    private static VersionedImpl impl;

    static {
        // Checks run from the highest level down, so SDK 15 picks Api15Impl.
        if(android.os.Build.VERSION.SDK_INT >= 16) impl = new Api16Impl();
        else if(android.os.Build.VERSION.SDK_INT >= 15) impl = new Api15Impl();
        else if(android.os.Build.VERSION.SDK_INT >= 14) impl = new Api14Impl();
        else impl = new BaseImpl();
    }

    /**
     * On SDK levels below 14, the returned holder wraps null.
     */
    public static VersionedHolder create() {
        return new VersionedHolder(impl.create());
    }

    public VersionedHolder(Object accessibilityRecord) {
        this.value = accessibilityRecord;
    }

    public void setFlag(boolean scrollable) {
        impl.setFlag(value, scrollable);
    }

    public void setCount(int itemCount) {
        impl.setCount(value, itemCount);
    }

    public void setOffset(int offset) {
        impl.setOffset(value, offset);
    }

    public void setLevel(int level) {
        impl.setLevel(value, level);
    }

    @Override
    public int hashCode() {
        // A holder around null hashes to 0, which matches equals treating two null-wrapping
        // holders as equal.
        if(value == null) return 0;
        return value.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null) return false;
        // The classes must match exactly, so a subclass instance never equals a plain
        // VersionedHolder.
        if(getClass() != o.getClass()) return false;
        VersionedHolder other = (VersionedHolder) o;
        if(value == null) {
            if(other.value != null) return false;
        } else if(!value.equals(other.value)) return false;
        return true;
    }
}
