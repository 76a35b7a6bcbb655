/*
 * Groups three yes-or-no queries about the device that an implementation answers.
 */
package app.media;

public interface DeviceCapabilities {
    boolean isModelAllowed();
    boolean needsLegacyFix();
    boolean isSdkSupported();
}
