package app.media;

import android.content.DialogInterface;

/**
 * Handler for the notice's OK button. The alert closes itself.
 */
final class ResolutionNoticeClickListener implements DialogInterface.OnClickListener {

  ResolutionNoticeClickListener(ResolutionClickListener2 owner) {
    this.owner = owner;
  }

  private ResolutionClickListener2 owner;

  @Override
  public final void onClick(DialogInterface dialog, int which) {

  }

}
