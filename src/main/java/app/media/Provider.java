/*
 * Generic supplier interface whose get returns a value of type T.
 */
package app.media;

public interface Provider<T> {
    T get();
}
