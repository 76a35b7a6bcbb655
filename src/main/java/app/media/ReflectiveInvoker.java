/*
 * Gson allocator that creates instances by reflectively calling a stored static method with the
 * requested class and a fixed int argument. The result is cast unchecked to the requested type.
 */
package app.media;

import com.google.gson.internal.UnsafeAllocator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReflectiveInvoker extends UnsafeAllocator {

    private int argument;
    private Method method;

    ReflectiveInvoker(Method method, int i) {
        super();
        this.method = method;
        argument = i;
    }


    @Override
    public final <T> T newInstance(Class<T> tClass) throws IllegalAccessException, InvocationTargetException {
        return (T) method.invoke(null, tClass, argument);
    }
}
