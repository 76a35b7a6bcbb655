/*
 * Animator update callback that invalidates its DotsLoadingView on every frame, so onDraw repaints
 * with the new animated value.
 */
package app.media;

import android.animation.ValueAnimator;

final class InvalidateListener implements ValueAnimator.AnimatorUpdateListener {
	private DotsLoadingView view;

	InvalidateListener(DotsLoadingView view) {
		this.view = view;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		view.invalidate();
	}
}
