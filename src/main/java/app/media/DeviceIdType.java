/*
 * Enum of three device identifier kinds, each with a public numeric code and a private enabled
 * flag.
 */
package app.media;

public enum DeviceIdType {
    PhoneId(0, true),
    Sha1Imei(5, false),
    AndroidAdvertisingId(13, true)
    ;

    public final int code;
    private boolean enabled;

    private DeviceIdType(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }
}
