package app.media;

/**
 * Parameters a mediation adapter gets from the ad server.
 */
@Deprecated
public interface ServerParameters {
}
