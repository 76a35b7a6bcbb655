/*
 * Runnable that, when run, hands its stored activity and text to the recorder activity class's
 * static handleText.
 */
package app.media;

import com.lordevan.hyperlapse.activity.RecorderActivity_;

/**
 * Passes the given text to the recorder activity.
 */
public final class ShowStatusRunnable implements Runnable {

  public ShowStatusRunnable(RecorderActivity_ activity, String tag) {
    this.activity = activity;
    this.text = tag;
  }

  private RecorderActivity_ activity;

  private String text;

  @Override
  public final void run() {
    RecorderActivity_.handleText(activity, this.text);
  }
}
