package app.media;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * Supplies what ServiceCallbackAdapter passes on. This base does no action and has no items.
 */
class ServiceHolder {

    static class BundleHolder {
    }

    boolean transact(int id, int action, Bundle arguments) {
        return false;
    }

    List<ServiceItem> queryList(String text, int id) {
        // Empty rather than null, so callers can iterate without a check.
        return Collections.emptyList();
    }

    ServiceItem getItem(int id) {
        // null means no item for this id.
        return null;
    }

    ServiceItem getBundleItem(int id) {
        return null;
    }
}
