/*
 * Static entry point for suppressing layout on a ViewGroup. The call is routed through a strategy
 * object chosen by platform version and held in a static field.
 */
package app.media;

import android.os.Build;
import android.view.ViewGroup;

public class ViewGroupCompat
{
    /**
     * Set once by the static initializer below. setSuppressLayout relies on it being non-null.
     */
    static ViewGroupStrategy strategy;

    static {
        // The strategy is chosen once at class load. Below API 18 setSuppressLayout does nothing;
        // from API 18 Api11Strategy sends it to ViewGroup.suppressLayout, and Api14 and Api18 add nothing.
        if (Build.VERSION.SDK_INT < 18) {
            if (Build.VERSION.SDK_INT < 14) {
                if (Build.VERSION.SDK_INT < 11) {
                    ViewGroupCompat.strategy = new BaseStrategy();
                } else {
                    ViewGroupCompat.strategy = new Api11Strategy();
                }
            } else {
                ViewGroupCompat.strategy = new Api14Strategy();
            }
        } else {
            ViewGroupCompat.strategy = new Api18Strategy();
        }
    }

    public ViewGroupCompat()
    {
    }

    public static void setSuppressLayout(ViewGroup group, boolean value)
    {
        ViewGroupCompat.strategy.setSuppressLayout(group, value);
        return;
    }

    static 
    class Api18Strategy extends Api14Strategy {
    }

    static 
    class Api14Strategy extends Api11Strategy {
    }

    static 
    class Api11Strategy extends BaseStrategy {
        @Override
        public void setSuppressLayout(ViewGroup group, boolean value)
        {
            // The running version is checked here, not only when the strategy is chosen, because
            // this class is also picked for API 11 to 17. There the check keeps the call from
            // being made.
            if (Build.VERSION.SDK_INT >= 18) {
                group.suppressLayout(value);
            }
        }
    }

    static 
    class BaseStrategy implements ViewGroupCompat.ViewGroupStrategy {
        BaseStrategy()
        {
        }

        @Override
        public void setSuppressLayout(ViewGroup group, boolean value)
        {
            // Used below API 11. It ignores both arguments.
            return;
        }
    }

    /**
     * Each strategy receives the group and the flag unchanged from
     * ViewGroupCompat.setSuppressLayout.
     */
    interface ViewGroupStrategy {
        void setSuppressLayout(ViewGroup group, boolean value);
    }
}
