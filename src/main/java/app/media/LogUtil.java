/*
 * Gates debug and warning output to Android's Log behind one static switch; log and warn print
 * nothing until enable() runs.
 */
package app.media;

import android.util.Log;

public final class LogUtil {

    /**
     * Debug log of the media code; off until enable().
     */
    public static final class Logger {
        /**
         * Static and never set back to false here, so one enable() call holds for the whole
         * process.
         */
        private static boolean enabled = false;

        public static void enable() {
            enabled = true;
        }

        public static void log(String tag, String message) {
            if (enabled) {
                Log.d(tag, message);
            }
        }

        public static void warn(String tag, String message) {
            if (enabled) {
                Log.w(tag, message);
            }
        }
    }
}
