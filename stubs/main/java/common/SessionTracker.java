// Stand-in for the analytics agent's session calls (the Flurry agent's onStartSession/onEndSession;
// no registry serves it). Nothing is counted or sent.
package common;

import android.content.Context;

public final class SessionTracker {

    public static void startSession(Context context, String apiKey) {
    }

    public static void endSession(Context context) {
    }
}
