package app.media;

import android.content.Context;
import android.view.View;

/**
 * Review button of the rating prompt: remembers that the user reviewed, opens the app's store page
 * and closes the prompt.
 */
final class ReviewClickListener implements View.OnClickListener {

    private RatingDialogFragment dialog;

    ReviewClickListener(RatingDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Context context = dialog.getActivity().getApplicationContext();
        // Committed before the store opens, so the flag is on disk even if the app is then left.
        context.getSharedPreferences("Hyperlapse", 0).edit().putBoolean("user_review", true).commit();
        IntentHelper.openStore(context, context.getPackageName());
        dialog.dismiss();
    }
}
