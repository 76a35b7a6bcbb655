/*
 * Click listener that dismisses the rating dialog it was built with, on any click of its view.
 */
package app.media;

final class DismissOnClickListener implements android.view.View.OnClickListener {

  private RatingDialogFragment dialog;

  DismissOnClickListener(RatingDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(android.view.View v) {
    dialog.dismiss();
  }
}
