/*
 * Concrete video list row. On the first onFinishInflate, it inflates the item layout into itself
 * and fires its notifier. The notifier then calls onViewChanged, which finds the left and right
 * containers and places them side by side with equal weight. onViewChanged also crops the
 * thumbnails and attaches the inherited click, long-click and more-button listeners. The
 * constructors only register; code must call create, or layout inflation must call
 * onFinishInflate, before the children exist.
 */
package app.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordevan.timemovie.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * {@link VideoListItemView} 클래스에 대한 {@link HasViews} 인터페이스 및 {@link OnViewChangedListener} 인터페이스 구현체
 *
 */
public final class VideoListItemView_ extends VideoListItemView implements HasViews, OnViewChangedListener {
    /**
     * The constructors register this view with this per-instance notifier, and onFinishInflate
     * fires it.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Prevents the layout from being inflated and wired twice if onFinishInflate runs again.
     */
    private boolean inflated = false;

    public VideoListItemView_(Context context) {
        super(context);
        // The global current notifier is swapped to this instance's notifier only while
        // registering, then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static VideoListItemView_ create(Context context) {
        VideoListItemView_ instance_ = new VideoListItemView_(context);
        // Direct construction skips XML inflation, so onFinishInflate is called by hand to build
        // the children.
        instance_.onFinishInflate();
        return instance_;
    }

    public VideoListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            inflate(getContext(), R.layout.video_list_item, this);
            // Must come after inflate, because onViewChanged looks up views that exist only once
            // the layout has been added.
            this.notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.rightContainer = (ViewGroup) hasViews.internalFindViewById(R.id.right);
        this.leftContainer = (ViewGroup) hasViews.internalFindViewById(R.id.left);
        setOrientation(HORIZONTAL);
        setClickable(true);
        ((LinearLayout.LayoutParams) this.leftContainer.getLayoutParams()).weight = 1.0F;
        ((LinearLayout.LayoutParams) this.rightContainer.getLayoutParams()).weight = 1.0F;
        ((RemoteImageView) this.leftContainer.findViewById(R.id.thumbnail)).setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((RemoteImageView) this.rightContainer.findViewById(R.id.thumbnail)).setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both containers share the field named leftLongClickListener for plain clicks and
        // rightLongClickListener for long clicks.
        this.leftContainer.setOnClickListener(this.leftLongClickListener);
        this.rightContainer.setOnClickListener(this.leftLongClickListener);
        this.leftContainer.setOnLongClickListener(this.rightLongClickListener);
        this.rightContainer.setOnLongClickListener(this.rightLongClickListener);
        this.leftContainer.findViewById(R.id.more).setOnClickListener(this.moreClickListener);
        this.rightContainer.findViewById(R.id.more).setOnClickListener(this.moreClickListener);
    }
}
