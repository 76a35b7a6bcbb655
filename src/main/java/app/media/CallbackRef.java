package app.media;

/**
 * The callback that NoOpTask and OwnedCallback keep.
 */
final class CallbackRef {
}
