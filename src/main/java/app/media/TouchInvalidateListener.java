/*
 * Touch listener that forces the editor's preview view to redraw on every touch; returning false
 * leaves the event unconsumed, so the view's own touch handling still runs.
 */
package app.media;

import android.view.MotionEvent;
import android.view.View;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

public final class TouchInvalidateListener
  implements View.OnTouchListener
{
  private VideoEditActivity activity;
  
  public TouchInvalidateListener(VideoEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    this.activity.previewView.invalidate();
    return false;
  }
}
