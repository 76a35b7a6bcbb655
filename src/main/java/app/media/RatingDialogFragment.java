/*
 * Shows the rating prompt as an AlertDialog built from the dialog_rating layout. The review button
 * is handled by ReviewClickListener, while the later and close buttons each get their own
 * DismissOnClickListener.
 */
package app.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lordevan.timemovie.R;

public final class RatingDialogFragment extends BaseDialog {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_rating, null);
 
        builder.setView(layout);

        View rev = layout.findViewById(R.id.review);
        rev.setOnClickListener(new ReviewClickListener(this));

        View ltr = layout.findViewById(R.id.later);
        ltr.setOnClickListener(new DismissOnClickListener(this));

        View cls = layout.findViewById(R.id.close);
        cls.setOnClickListener(new DismissOnClickListener(this));

        return builder.create();
    }

    /**
     * No arguments are set, so every instance is identical.
     */
    public static RatingDialogFragment newInstance() {
        RatingDialogFragment fragment = new RatingDialogFragment();
        return fragment;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Nothing is changed when getDialog returns null. Otherwise outside touches no longer
        // cancel the dialog, and its decor view gets recom_popup_margin as left and right padding.
        if (this.getDialog() == null) return;
        AlertDialog d = ((AlertDialog)this.getDialog());
        d.setCanceledOnTouchOutside(false);

        int margin = this.getResources().getDimensionPixelSize(R.dimen.recom_popup_margin);
        d.getWindow().getDecorView().setPadding(margin, 0, margin, 0);
    }
}
