package app.media;

/**
 * The device capabilities assumed until the application sets its DeviceQuirks.
 */
final class DefaultCodecProbe implements DeviceCapabilities {
    /**
     * Permissive defaults: every model and SDK is allowed, and no legacy fix is applied.
     */
    @Override
    public boolean isModelAllowed() {
        return true;
    }

    @Override
    public boolean needsLegacyFix() {
        return false;
    }

    @Override
    public boolean isSdkSupported() {
        return true;
    }
}
