package app.media;

/**
 * A mediation adapter with its parameter types.
 */
@Deprecated
public interface MediationAdapter<ADDITIONAL_PARAMETERS extends AdditionalParameters, SERVER_PARAMETERS extends ServerParameters> {
}
