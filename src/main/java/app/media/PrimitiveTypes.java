/*
 * Maps each of the nine primitive Class objects, void included, to its wrapper class; isPrimitive
 * tests whether a class is a key, and wrap gives the wrapper or returns the class unchanged, so
 * wrap(int.class) is Integer.class and wrap(String.class) is String.class.
 */
package app.media;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PrimitiveTypes {
    private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER;
    static {
        // A capacity of 16 holds the nine entries below the default resize threshold of 12, so
        // filling the map never rehashes.
        Map hashMap = new HashMap(16);
        Map hashMap2 = new HashMap(16);

        Class cls = Boolean.TYPE;
        hashMap.put(cls, Boolean.class);
        hashMap2.put(Boolean.class, cls);

        cls = Byte.TYPE;
        hashMap.put(cls, Byte.class);
        hashMap2.put(Byte.class, cls);

        cls = Character.TYPE;
        hashMap.put(cls, Character.class);
        hashMap2.put(Character.class, cls);

        cls = Double.TYPE;
        hashMap.put(cls, Double.class);
        hashMap2.put(Double.class, cls);

        cls = Float.TYPE;
        hashMap.put(cls, Float.class);
        hashMap2.put(Float.class, cls);

        cls = Integer.TYPE;
        hashMap.put(cls, Integer.class);
        hashMap2.put(Integer.class, cls);

        cls = Long.TYPE;
        hashMap.put(cls, Long.class);
        hashMap2.put(Long.class, cls);

        cls = Short.TYPE;
        hashMap.put(cls, Short.class);
        hashMap2.put(Short.class, cls);

        cls = Void.TYPE;
        hashMap.put(cls, Void.class);
        hashMap2.put(Void.class, cls);

        // Wrapped as unmodifiable, so the shared static map cannot change after class
        // initialization.
        PRIMITIVE_TO_WRAPPER = Collections.unmodifiableMap(hashMap);
        Collections.unmodifiableMap(hashMap2);
    }

    public static boolean isPrimitive(Class cls) {
        // Wrapper classes such as Integer.class are not keys, so this returns false for them.
        return PRIMITIVE_TO_WRAPPER.containsKey(cls);
    }

    public static <T> Class<T> wrap(Class<T> cls) {
        Class cls2 = (Class) PRIMITIVE_TO_WRAPPER.get(Checks.checkNotNull((Class) cls));
        return cls2 == null ? cls : cls2;
    }

}
