/*
 * Filename filter that accepts only names beginning with ".flurryagent."; the directory argument
 * is ignored.
 */
package app.media;

import java.io.File;
import java.io.FilenameFilter;

final class FlurryFileFilter
  implements FilenameFilter
{
  @Override
  public final boolean accept(File dir, String name)
  {
    return name.startsWith(".flurryagent.");
  }
}
