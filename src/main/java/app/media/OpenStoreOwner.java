package app.media;

import android.app.Activity;

/**
 * The activity whose own store page OpenStoreClickListener opens.
 */
final class OpenStoreOwner {
	/**
	 * A strong reference, so the activity stays reachable while this is.
	 */
	Activity activity;
}
