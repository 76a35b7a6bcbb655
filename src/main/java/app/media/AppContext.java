/*
 * Holds the application context in a static field for later lookup. The first init call on API
 * levels above 13 also runs CodecSupport.probe, and only once.
 */
package app.media;

import android.content.Context;
import android.os.Build;

public final class AppContext {

    private static boolean initialized = false;
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT > 13 && !initialized) {
            CodecSupport.probe();
            initialized = true;
        }
    }

    public static Context getContext() {
        return context;
    }
}
