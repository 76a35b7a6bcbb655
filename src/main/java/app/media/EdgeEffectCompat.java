/*
 * Wraps android.widget.EdgeEffect behind static methods that take a plain Object. Each call casts
 * its argument, so anything but an EdgeEffect throws ClassCastException. create returns the object
 * that the other methods expect.
 */
package app.media;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

class EdgeEffectCompat {
    public static Object create(Context context) {
        return new EdgeEffect(context);
    }

    public static void setSize(Object edgeEffect, int width, int height) {
        ((EdgeEffect) edgeEffect).setSize(width, height);
    }

    public static boolean isFinished(Object edgeEffect) {
        return ((EdgeEffect) edgeEffect).isFinished();
    }

    public static void finish(Object edgeEffect) {
        ((EdgeEffect) edgeEffect).finish();
    }

    public static boolean onPull(Object edgeEffect, float deltaDistance) {
        ((EdgeEffect) edgeEffect).onPull(deltaDistance);
        // Returns true unconditionally after applying the pull.
        return true;
    }

    public static boolean onRelease(Object edgeEffect) {
        EdgeEffect eg = (EdgeEffect) edgeEffect;
        eg.onRelease();
        // Reports whether the effect has already finished once it is released.
        return eg.isFinished();
    }

    public static boolean draw(Object edgeEffect, Canvas canvas) {
        return ((EdgeEffect) edgeEffect).draw(canvas);
    }
}
