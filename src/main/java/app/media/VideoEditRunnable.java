package app.media;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

/**
 * Starts playback on the holder activity's player, with no null check on the player.
 */
final class VideoEditRunnable
  implements Runnable
{
  private EditorHolder holder;
  
  VideoEditRunnable(EditorHolder editorHolder)
  {
    this.holder = editorHolder;
  }
  
  @Override
  public final void run()
  {
    VideoEditActivity.getPlayer(this.holder.activity).play();
  }
}
