package app.media;

/**
 * Listener for error events corresponding to ad requests.
 */
@Deprecated
public interface AdFailureListener {
    
    /**
     * Called when an ad could not be received.
     * 
     * @param source The source that failed to receive an ad.
     * @param errorCode An {@link AdResult.ErrorCode} indicating the type of error that occurred.
     */
    void onFailedToReceiveAd(AdSource<?, ?> source, AdResult.ErrorCode errorCode);
}
