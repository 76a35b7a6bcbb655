/*
 * Static logging gate: messages reach Android's log only after enable() has been called, and each
 * tag is wrapped in square brackets, so tag "Net" logs as "[Net]".
 */
package app.media;

import android.util.Log;

public final class Logger
{
  private static boolean enabled = false;
  
  public static void enable()
  {
    enabled = true;
  }
  
  public static boolean isEnabled()
  {
    return enabled;
  }
  
  public static void debug(String tag, String message)
  {
    if (enabled) {
      Log.d("[" + tag + "]", message);
    }
  }
  
  public static void info(String tag, String message)
  {
    if (enabled) {
      Log.i("[" + tag + "]", message);
    }
  }
  
  public static void error(String tag, String message)
  {
    if (enabled) {
      Log.e("[" + tag + "]", message);
    }
  }
}
