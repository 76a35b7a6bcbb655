// Stand-in for Crashlytics 1.x (Fabric; no registry serves it): start does nothing, no report is sent.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
