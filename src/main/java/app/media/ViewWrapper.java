/*
 * Wraps a view in a FrameLayout that takes over the view's layout params and fills itself with the
 * view. Saved instance state is kept for the wrapper alone, so the wrapped view and its children
 * do not save or restore their own.
 */
package app.media;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class ViewWrapper extends FrameLayout {

    /**
     * The view must not already have a parent, since addView throws when it does; without params,
     * the wrapper keeps its defaults.
     */
    static ViewWrapper wrap(View view) {
        final ViewWrapper wrapper = new ViewWrapper(view.getContext());
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            wrapper.setLayoutParams(params);
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wrapper.addView(view);
        return wrapper;
    }

    public ViewWrapper(Context context) {
        super(context);
    }

    /**
     * Only the wrapper's own state is frozen, and children are skipped.
     */
    @Override
    protected final void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected final void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
}
