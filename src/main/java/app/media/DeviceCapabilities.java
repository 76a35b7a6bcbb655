package app.media;

/**
 * Three separate state flags; nothing here makes them mutually exclusive.
 */
public interface DeviceCapabilities {
    boolean isReady();
    boolean isClosed();
    boolean isPending();
}
