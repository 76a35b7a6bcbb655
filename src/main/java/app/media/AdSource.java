package app.media;

/**
 * A source of ads, as AdFailureListener reports it.
 */
@Deprecated
public interface AdSource<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
