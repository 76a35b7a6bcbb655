package app.media;

/**
 * Listener for error events corresponding to ad requests made through a {@link MediationAdRequester}.
 */
@Deprecated
public interface LegacyAdFailureListener {
    
    /**
     * Called when the {@link MediationAdRequester} failed to receive an ad.
     * 
     * @param source A {@link MediationAdRequester} that failed to receive an ad.
     * @param errorCode An {@link AdResult.ErrorCode} indicating the type of error that occurred.
     */
    void onFailedToReceiveAd(MediationAdRequester<?, ?> source, AdResult.ErrorCode errorCode);
}
