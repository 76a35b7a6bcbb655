package app.media;

import android.os.Bundle;

import java.util.List;

/**
 * Only a namespace for Callback; it holds no state.
 */
final class ServiceCallbacks {

    /**
     * The calls ServiceCallbackAdapter answers with the values of a ServiceHolder's items.
     */
    interface Callback {
        boolean transact(int id, int action, Bundle arguments);

        List<Object> queryList(String text, int id);

        Object getItem(int id);

        Object getBundleItem(int id);
    }
}
