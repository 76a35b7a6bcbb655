package app.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A time bar: a length (maxTime) and a current position in the same unit. Subclasses lay out
 * their parts in updateLayout, which runs again once the bar has a size.
 */
public abstract class TimeBarBase extends LinearLayout {
    public long maxTime;
    public long currentTime;

    public TimeBarBase(Context context) {
        super(context);
    }

    public TimeBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void updateLayout();

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        // Runs at once, possibly before the bar has a size, so updateLayout must handle zero
        // width.
        updateLayout();
    }

    public void setPosition(long position) {
        // Stored as given; nothing clamps it to 0..maxTime.
        this.currentTime = position;
        updateLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The children get their sizes in this same layout pass, so lay out after it.
        post(new Runnable() {
            @Override
            public void run() {
                updateLayout();
            }
        });
    }
}
