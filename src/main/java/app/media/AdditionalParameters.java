package app.media;

/**
 * Extra parameters a mediation adapter gets from the app.
 */
@Deprecated
public interface AdditionalParameters {
}
