/*
 * Click handler that toggles playback in the video editor, pausing the player when it is running
 * and starting it otherwise.
 */
package app.media;

import android.view.View;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

public final class EditClickListener
  implements View.OnClickListener
{
  private VideoEditActivity activity;
  
  public EditClickListener(VideoEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Clicks are ignored while a pending task exists or before a player has been created.
    if (VideoEditActivity.getPendingTask(this.activity) != null) {
      return;
    }
    if (VideoEditActivity.getPlayer(this.activity) == null) {
      return;
    }
    if (VideoEditActivity.getPlayer(this.activity).isRunning())
    {
      VideoEditActivity.getPlayer(this.activity).pause();
      return;
    }
    VideoEditActivity.getPlayer(this.activity).play();
  }
}
