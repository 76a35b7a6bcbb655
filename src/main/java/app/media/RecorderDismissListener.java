/*
 * Dialog dismiss handler that marks the recorder activity's audio recorder stopped, clears that
 * field, waits 100 ms and then terminates the process with status 1.
 */
package app.media;

import android.content.DialogInterface;

import com.lordevan.hyperlapse.activity.RecorderActivity;

public final class RecorderDismissListener
  implements DialogInterface.OnDismissListener
{
  private RecorderActivity activity;
  
  public RecorderDismissListener(RecorderActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onDismiss(DialogInterface dialogInterface)
  {
    RecorderActivity activity = this.activity;
    if (activity.audioRecorder != null)
    {
      activity.audioRecorder.stopped = true;
      activity.audioRecorder = null;
    }
    try
    {
      // An interrupted or failed sleep is ignored and the exit goes ahead at once.
      Thread.sleep(100L);
    }
    catch (Exception e) {}
    System.exit(1);
    this.activity.finish();
  }
}
