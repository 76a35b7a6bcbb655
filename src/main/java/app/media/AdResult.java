package app.media;

/**
 * The result of an ad request.
 */
@Deprecated
public final class AdResult {

    /** Why an ad was not received. */
    public enum ErrorCode {
    }
}
