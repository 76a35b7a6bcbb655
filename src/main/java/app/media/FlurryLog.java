/*
 * Static logger that writes to the Android log under one tag, filtered by a minimum level of 5
 * (Log.WARN). Messages that pass the threshold go through printChunked, which splits long text
 * across several log calls. The error and exception variants append the throwable's stack trace
 * before filtering.
 */
package app.media;

import android.text.TextUtils;
import android.util.Log;

public final class FlurryLog {

    private static int logLevel = 5;
    private static int maxChunkSize = 4000;


    public static int getLogLevel() {
        return logLevel;
    }


    public static boolean isDebugEnabled() {
        return false;
    }


    /**
     * With logLevel at 5, the check 5 <= 3 fails, so debug messages are dropped.
     */
    public static void logDebug(String s) {
        if (logLevel <= 3)
            printChunked(3, s);
    }


    public static void logError(String s, Throwable throwable) {
        logAtLevel(6, (new StringBuilder()).append(s).append("\n").append(Log.getStackTraceString(throwable)).toString());
    }


    public static void logErrorMessage(String s) {
        if (logLevel <= 6)
            printChunked(6, s);
    }


    public static void logException(String s, Exception exception) {
        // Logged at level 5, so exception traces pass the threshold as warnings.
        logAtLevel(5, (new StringBuilder()).append(s).append("\n").append(Log.getStackTraceString(exception)).toString());
    }


    public static void logWarning(String s) {
        if (logLevel <= 5)
            printChunked(5, s);
    }


    public static void onInit() {
    }


    public static void traceThrowable(Throwable throwable) {
        Log.getStackTraceString(throwable);
    }


    private static void logAtLevel(int i, String s) {
        if (logLevel <= i)
            printChunked(i, s);
    }

    // Splits the message into pieces of at most maxChunkSize characters
    private static void printChunked(int mode, String s) {
        String dataText = s;
        int i = 0;
        int j;
        // A null or empty message gives j = 0, so the loop returns at once and nothing is printed.
        if (TextUtils.isEmpty(dataText))
            j = 0;
        else
            j = dataText.length();
        // Example: a 9000-character message gives pieces [0,4000), [4000,8000) and [8000,9000);
        // the last uses k = j because 4000 > 1000.
        do {
            if (i >= j)
                return;
            int k;
            if (maxChunkSize > j - i)
                k = j;
            else
                k = i + maxChunkSize;
            // Log.println returns the bytes written; a non-positive result stops the loop and the
            // remaining pieces are not attempted.
            if (Log.println(mode, "FlurryAgent", dataText.substring(i, k)) <= 0)
                return;
            i = k;
        } while (true);
    }
}
