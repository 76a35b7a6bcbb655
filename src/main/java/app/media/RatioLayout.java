/*
 * Measures a RelativeLayout so that one side is fixed by the other times ratio. With resizeMode 1
 * the height follows the width; with any other mode the width follows the height. The computed
 * size is passed to the parent class in a new measure spec that keeps the given side's measure
 * mode. Under LinearLayout parameters it is also written into the layout params, with weight set
 * to 0.
 */
package app.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class RatioLayout extends RelativeLayout {

    /**
     * Derived side divided by the given side; the default of 1.0 gives a square.
     */
    private float ratio = 1.0f;

    private ImageLoader.ImageLoadedCallback listener;

    private int resizeMode = 1;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a real change triggers a new layout pass.
     */
    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    public void setListener(ImageLoader.ImageLoadedCallback listener) {
        this.listener = listener;
    }

    /**
     * Does not request a layout, so the new ratio applies at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (resizeMode == 1) { // resize to scale ratio by width
            int measureMode = MeasureSpec.getMode(widthMeasureSpec);
            // For width 1080 and ratio 0.5625 the height is 607.5, which the cast truncates to
            // 607.
            int scaledHeight = (int) (width * ratio);
            int widthMeasuredSpec = MeasureSpec.makeMeasureSpec(scaledHeight, measureMode);
            super.onMeasure(widthMeasureSpec, widthMeasuredSpec);
            // Fixing the height in the params and clearing the weight keeps a parent LinearLayout
            // from stretching the view away from the computed size.
            if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) getLayoutParams()).height = scaledHeight;
                ((LinearLayout.LayoutParams) getLayoutParams()).weight = 0;
            }
        } else { // resize to scale ratio by height
            int measureMode = MeasureSpec.getMode(heightMeasureSpec);
            // For height 600 and ratio 1.5 the width is 900.
            int scaledWidth = (int) (height * ratio);
            int widthMeasuredSpec = MeasureSpec.makeMeasureSpec(scaledWidth, measureMode);
            super.onMeasure(widthMeasuredSpec, heightMeasureSpec);
            if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) getLayoutParams()).width = scaledWidth;
                ((LinearLayout.LayoutParams) getLayoutParams()).weight = 0;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
