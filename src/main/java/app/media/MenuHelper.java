/*
 * Static helper that asks an activity to rebuild its options menu.
 */
package app.media;

import android.app.Activity;

public class MenuHelper
{
    MenuHelper()
    {
    }

    public static void invalidateMenu(Activity activity)
    {
        activity.invalidateOptionsMenu();
    }
}
