package app.media;

/**
 * The app's remote ad settings. Nothing here loads them, so config stays null unless it is set.
 */
public final class AppSettings {
	/**
	 * Readers must null-check config, then data, then adInfo; any link may be null.
	 */
	public static Config config;

	public static final class Config {
		public Data data;
	}

	public static final class Data {
		public AdInfo adInfo;
	}

	public static final class AdInfo {
		/** 1 = ask for a review (or show an ad) after every second saved recording. */
		public int showRecording;
	}
}
