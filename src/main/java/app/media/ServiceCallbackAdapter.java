/*
 * Adapts a ServiceHolder to ServiceCallbacks.Callback. transact is forwarded unchanged, and the
 * query methods turn each ServiceItem they get back into its getValue result, so callers receive
 * plain Objects.
 */
package app.media;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class ServiceCallbackAdapter implements ServiceCallbacks.Callback {
    final ServiceHolder.BundleHolder bundleHolder;
    final ServiceHolder serviceHolder;

    ServiceCallbackAdapter(ServiceHolder.BundleHolder bundleHolder, ServiceHolder serviceHolder) {
        this.bundleHolder = bundleHolder;
        this.serviceHolder = serviceHolder;
    }

    @Override
    public boolean transact(int i, int i2, Bundle bundle) {
        return this.serviceHolder.transact(i, i2, bundle);
    }

    @Override
    public List<Object> queryList(String str, int i) {
        // A new list is built in the holder's order with one value per item, and the size is read
        // once before the loop.
        List<ServiceItem> queryList = this.serviceHolder.queryList(str, i);
        List<Object> arrayList = new ArrayList<>();
        int size = queryList.size();
        for (int i2 = 0; i2 < size; i2++) {
            arrayList.add(queryList.get(i2).getValue());
        }
        return arrayList;
    }

    @Override
    public Object getItem(int i) {
        ServiceItem serviceItem = this.serviceHolder.getItem(i);
        // A missing item yields null instead of a getValue call on null.
        return serviceItem == null?null:serviceItem.getValue();
    }

    @Override
    public Object getBundleItem(int i) {
        ServiceItem bundleItem = this.serviceHolder.getBundleItem(i);
        return bundleItem == null?null:bundleItem.getValue();
    }
}
