/*
 * Writer that sends text to Android's debug log under a fixed tag, one log entry per line, with
 * newlines stripped; flush and close emit any unfinished line.
 */
package app.media;

import android.util.Log;

import java.io.Writer;

public final class LogWriter
  extends Writer
{
  private StringBuilder buffer = new StringBuilder(128);
  private final String tag;
  
  public LogWriter(String tag)
  {
    this.tag = tag;
  }
  
  @Override
  public final void close()
  {
    flushBuffer();
  }
  
  @Override
  public final void flush()
  {
    flushBuffer();
  }
  
  @Override
  public final void write(char[] chars, int offset, int count)
  {
    int i = 0;
    while (i < count)
    {
      char c = chars[(offset + i)];
      if (c == '\n') {
        flushBuffer();
      } else {
        this.buffer.append(c);
      }
      i += 1;
    }
  }
  
  private void flushBuffer()
  {
    // Skipping empty buffers means repeated newlines add no blank entries: writing "a\n\nb" and
    // then flushing logs just "a" and "b".
    if (this.buffer.length() > 0)
    {
      Log.d(this.tag, this.buffer.toString());
      this.buffer.delete(0, this.buffer.length());
    }
  }
}
