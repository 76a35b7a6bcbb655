/*
 * OK-button listener for the resolution notice. It keeps the ResolutionChoiceListener that showed
 * the notice, and its click handler runs no code of its own.
 */
package app.media;

import android.content.DialogInterface;

final class ResolutionNoticeClickListener implements DialogInterface.OnClickListener {

  ResolutionNoticeClickListener(ResolutionChoiceListener owner) {
    this.owner = owner;
  }

  private ResolutionChoiceListener owner;

  @Override
  public final void onClick(DialogInterface dialog, int which) {

  }

}
