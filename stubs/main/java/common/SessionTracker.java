// Stand-in for the analytics agent's session calls (the Flurry agent's onStartSession/onEndSession;
// no registry serves it). It counts the open screens: a session opens at 0 -> 1 and ends at 1 -> 0.
// Nothing is sent anywhere.
package common;

import android.content.Context;

public final class SessionTracker {

    private static int openScreens;

    public static synchronized void startSession(Context context, String apiKey) {
        openScreens++;
    }

    public static synchronized void endSession(Context context) {
        if (openScreens > 0) {
            openScreens--;
        }
    }
}
