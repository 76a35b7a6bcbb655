/*
 * Static helper that returns a view's over-scroll mode from View.getOverScrollMode.
 */
package app.media;

import android.view.View;

class ViewCompatHelper {
    public static int getOverScrollMode(View view) {
        return view.getOverScrollMode();
    }
}
