/*
 * Runnable that starts playback on the player of the editor activity held by the given reference;
 * that player must already exist when it runs.
 */
package app.media;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

public final class VideoEditRunnable
  implements Runnable
{
  private BaseVideoRenderer.ActivityRef holder;
  
  public VideoEditRunnable(BaseVideoRenderer.ActivityRef editorHolder)
  {
    this.holder = editorHolder;
  }
  
  @Override
  public final void run()
  {
    VideoEditActivity.getPlayer(this.holder.activity).play();
  }
}
