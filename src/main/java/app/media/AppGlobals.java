/*
 * Keeps a static application Context that click listeners use for toasts, and an instance Gson
 * field that only the package constructor sets.
 */
package app.media;

import com.google.gson.Gson;

import android.content.Context;

public final class AppGlobals {
    public static Context appContext;

    private Gson gson;

    public AppGlobals() {
    }

    AppGlobals(Gson gson) {
        this.gson = gson;
    }
}
