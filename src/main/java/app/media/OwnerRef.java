package app.media;

/**
 * The owner that NoOpTask and OwnedCallback keep.
 */
final class OwnerRef {
}
