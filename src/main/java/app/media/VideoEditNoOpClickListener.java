/*
 * Dialog button handler with an empty onClick, so pressing the button does nothing beyond the
 * dialog's own default handling.
 */
package app.media;

import android.content.DialogInterface;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

public final class VideoEditNoOpClickListener
  implements DialogInterface.OnClickListener
{
  private VideoEditActivity activity;
  
  public VideoEditNoOpClickListener(VideoEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {}
}
