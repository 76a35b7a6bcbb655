package app.media;

import com.google.android.gms.internal.bx;

/**
 * Mediation adapter that can be asked to request an ad.
 */
@Deprecated
public interface MediationAdRequester<ADDITIONAL_PARAMETERS extends AdditionalParameters, SERVER_PARAMETERS extends ServerParameters>
        extends MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
    
    /**
     * Asks the mediation adapter to load an ad.
     * 
     * @param adRequest The {@link bx} describing the request.
     * @param mediationServerParameters The {@link ServerParameters} to be used by the adapter.
     * @param mediationAdditionalParameters The {@link AdditionalParameters} to be used by the adapter.
     */
    void requestAd(bx adRequest, ServerParameters mediationServerParameters,
            AdditionalParameters mediationAdditionalParameters);
}
