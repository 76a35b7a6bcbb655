/*
 * Hides the recorder screen's stop button once its animation ends. It first clears the listener
 * from the button's animator, so later animations on that view do not call back here. Cancel,
 * repeat and start events are ignored.
 */
package app.media;

import android.animation.Animator;
import android.view.View;

import com.lordevan.hyperlapse.activity.RecorderActivity;

public final class HideAnimatorListener implements Animator.AnimatorListener {
    private RecorderActivity activity;

    public HideAnimatorListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.activity.stopButton.animate().setListener(null);
        // INVISIBLE keeps the button's layout space, unlike GONE.
        this.activity.stopButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
