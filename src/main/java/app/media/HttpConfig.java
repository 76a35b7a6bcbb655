package app.media;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * One-time setup of the HTTP layer, run by HttpRequestManager's constructor.
 */
final class HttpConfig {
    static final String TAG = HttpConfig.class.getSimpleName();

    /** The platform's verifier, which LoggingHostnameVerifier leaves the decision to. */
    static HostnameVerifier platform;

    static void init() {
        // Must be saved before the replacement below.
        platform = HttpsURLConnection.getDefaultHostnameVerifier();
        // Process-wide; a second init would save the logging verifier as platform.
        HttpsURLConnection.setDefaultHostnameVerifier(new LoggingHostnameVerifier());
    }
}
