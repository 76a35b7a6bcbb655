/*
 * Fails fast on bad input: checkNotNull returns a non-null value unchanged, and checkArgument
 * throws IllegalArgumentException when the condition is false.
 */
package app.media;

/**
 * Argument checks for the JSON classes.
 */
final class Checks {
    private Checks() {
    }

    static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
