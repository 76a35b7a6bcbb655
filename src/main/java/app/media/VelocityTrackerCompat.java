/*
 * Returns per-pointer X and Y velocities from a VelocityTracker through one implementation picked
 * by API level in a static initializer. Both static getters delegate to it. On API 11 and later
 * the support-library helper reads the given pointer; on older releases the tracker's plain
 * getters are used and the pointer id is not consulted.
 */
package app.media;

import android.os.Build;
import android.view.VelocityTracker;

public class VelocityTrackerCompat
{
    /**
     * Assigned when the class loads, before either static getter can run.
     */
    static VelocityImpl impl;

    static class BaseVelocityImpl implements VelocityImpl
    {
        BaseVelocityImpl ( )
        {
        }
        @Override
        public float getXVelocity ( VelocityTracker velocityTracker , int pointerId )
        {
            // pointerId is ignored here, so every id gets the velocity reported by the tracker's
            // no-argument getter.
            return velocityTracker.getXVelocity ( );
        }
        @Override
        public float getYVelocity ( VelocityTracker velocityTracker , int pointerId )
        {
            return velocityTracker.getYVelocity ( );
        }
    }

    static class HoneycombVelocityImpl implements VelocityImpl
    {
        HoneycombVelocityImpl ( )
        {
        }
        @Override
        public float getXVelocity ( VelocityTracker tracker , int pointerId )
        {
            // Delegates to the support-library helper with the requested pointer id.
            return android.support.v4.view.VelocityTrackerCompat.getXVelocity ( tracker , pointerId );
        }
        @Override
        public float getYVelocity ( VelocityTracker tracker , int pointerId )
        {
            return android.support.v4.view.VelocityTrackerCompat.getYVelocity ( tracker , pointerId );
        }
    }

    interface VelocityImpl
    {
        float getXVelocity ( VelocityTracker VelocityTracker , int i );
        float getYVelocity ( VelocityTracker VelocityTracker , int i );
    }

    static
    {
        // Chooses the implementation once when the class loads; API 11 and later take the
        // per-pointer path.
        if ( Build.VERSION.SDK_INT >= 11 )
        {
            impl = new HoneycombVelocityImpl ( );
        }
        else
        {
            impl = new BaseVelocityImpl ( );
        }
    }

    public static float getXVelocity ( VelocityTracker tracker , int pointerId )
    {
        return impl.getXVelocity ( tracker , pointerId );
    }

    public static float getYVelocity ( VelocityTracker tracker , int pointerId )
    {
        return impl.getYVelocity ( tracker , pointerId );
    }
}
