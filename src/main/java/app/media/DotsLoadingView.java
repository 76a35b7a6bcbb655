/*
 * Draws a row of three colored dots that pulse in size and opacity one after another. An endlessly
 * repeating ValueAnimator drives them, and it runs only while the view is attached and visible. On
 * each frame InvalidateListener invalidates the view. onDraw then turns the animated value into an
 * alpha and radius for each dot, and each dot lags the previous one by dotDelay units.
 */
package app.media;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class DotsLoadingView extends View {

	private static final String TAG = DotsLoadingView.class.getSimpleName();

	private Paint paint;
	private int dotDelay = 20;
	private int dotRadius;
	private int dotSpacing;
	private int[] dotColors;
	private int cycleLength;
	private int animDuration = 1500;
	private int highlightWidth = 30;
	
	private boolean started = false;

	private ValueAnimator animator;

	public DotsLoadingView(Context context) {
		super(context);
		initDefaults();
	}

	public DotsLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	private void initDefaults() {
		dotRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		dotSpacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 17, getResources()
						.getDisplayMetrics());
		dotColors = new int[] {0xFFFFFFFF, 0xFFF87973, 0xFF63BDD4 };
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getVisibility() == View.VISIBLE) {
			startAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) {
			animator.cancel();
			// Dropping the reference lets startAnimation build a fresh animator on the next attach
			// or visibility change.
			animator = null;
			Log.i(TAG, "Stop Animator");
		}
	}

	private void startAnimation() {
		if (animator == null) {
			// With three colors the cycle is 20 * 2 + 100 = 140 units, swept in 1500 ms on each
			// repeat; 100 is the span of one dot's fade in, hold and fade out.
			cycleLength = (dotDelay * (dotColors.length - 1)) + 100;
			animator = ValueAnimator.ofInt(0, cycleLength);
			animator.addUpdateListener(new InvalidateListener(this));
			animator.setRepeatMode(ValueAnimator.RESTART);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setDuration(animDuration);
			animator.start();
			Log.i(TAG, "Start Animator");
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Both the changed view and this view must be visible; any other change stops the
		// animation.
		if (visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
			startAnimation();
		} else if (animator != null) {
			animator.cancel();
			animator = null;
			Log.i(TAG, "Stop Animator");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the view always asks for 72 by 27 dp.
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				72, getResources().getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				27, getResources().getDisplayMetrics());
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// start location
		int sl = (getWidth() / 2) - (((dotColors.length - 1) * dotSpacing) / 2);
		// top location
		int tl = getHeight() / 2;
		float alpha;
		// current translation progress
		int p = ((Integer) animator.getAnimatedValue()) + (cycleLength / 2);
		if (p > cycleLength) {
			p -= cycleLength;
		}
		// Fade length per side is (100 - 30) / 2 = 35. So s from 0 to 35 fades in, 35 to 65 is
		// full, 65 to 100 fades out, and later values clamp to 0.
		int w = (100 - highlightWidth) / 2;
		for (int i = 0; i < dotColors.length; i++) {
			int s = p - dotDelay * i;
			if (s < 0)
				s = 0;
			if (s < w) {
				alpha = 1 - (float) Math.abs(s - w) / w;
			} else if (s > highlightWidth + w) {
				// end of the highlight
				alpha = 1 - (float) Math.abs(s - w - highlightWidth) / w;
			} else {
				// in the highlight
				alpha = 1;
			}
			if (alpha < 0) {
				alpha = 0;
			}
			if (alpha > 1) {
				alpha = 1;
			}
			paint.setColor(dotColors[i]);
			paint.setAlpha((int) (alpha * 255));
			// The radius goes from half of dotRadius at alpha 0 to the full dotRadius at alpha 1.
			canvas.drawCircle(sl, tl, 
					dotRadius * (1 + alpha) / 2,
					paint);
			sl += dotSpacing;
		}
	}
}
