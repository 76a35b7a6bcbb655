package app.media;

import android.content.DialogInterface;

/**
 * Handler for the notice's OK button. The alert closes itself.
 */
final class NoOpClickListener2 implements DialogInterface.OnClickListener {

  NoOpClickListener2(ResolutionClickListener2 owner) {
    this.owner = owner;
  }

  private ResolutionClickListener2 owner;

  @Override
  public final void onClick(DialogInterface dialog, int which) {

  }

}
