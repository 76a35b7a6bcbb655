package app.media;

/**
 * An item of a ServiceHolder, wrapping the value that ServiceCallbackAdapter hands on.
 */
final class ServiceItem {
    /**
     * Set once; the item never points to another value.
     */
    private final Object value;

    ServiceItem(Object value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }
}
