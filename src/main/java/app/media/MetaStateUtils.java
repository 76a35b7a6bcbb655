/*
 * Static pass-throughs to KeyEvent's meta-state helpers: one normalizes a meta state, and the
 * others test whether it holds exactly the given modifiers or none.
 */
package app.media;

import android.view.KeyEvent;

class MetaStateUtils {
    public static int normalizeMetaState(int metaState) {
        return KeyEvent.normalizeMetaState(metaState);
    }

    public static boolean hasMetaModifiers(final int metaState, final int modifiers) {
        return KeyEvent.metaStateHasModifiers(metaState, modifiers);
    }

    public static boolean hasNoMetaModifiers(final int metaState) {
        return KeyEvent.metaStateHasNoModifiers(metaState);
    }
}
