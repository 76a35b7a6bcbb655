/*
 * As a Provider it hands out new empty LinkedHashMap instances; its static helpers check whether a
 * package is installed and report free external storage in kilobytes.
 */
package app.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.util.LinkedHashMap;

public final class SystemInfo
  implements Provider
{
  private ObjectProvider registry;
  
  public SystemInfo() {}
  
  SystemInfo(ObjectProvider providerRegistry)
  {
    this.registry = providerRegistry;
  }
  
  @Override
  public final Object get()
  {
    return new LinkedHashMap();
  }
  
  public static boolean isPackageInstalled(Context context, String packageName)
  {
    PackageManager packageManager = context.getPackageManager();
    boolean installed = false;
    try
    {
      // Only whether this lookup throws NameNotFoundException matters, which leaves the result
      // false; the returned info is discarded.
      packageManager.getPackageInfo(packageName, 1);
      installed = true;
    }
    catch (PackageManager.NameNotFoundException e) {}
    return installed;
  }
  
  // Free space on external storage, in kilobytes
  public static long getAvailableStorage()
  {
    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    long freeBytes;
    // Below API 18 only the int getters exist; casting to long before multiplying avoids int
    // overflow, e.g. 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000 bytes, returned
    // as 4,000,000.
    if (Build.VERSION.SDK_INT < 18) {
      freeBytes = (long)statFs.getBlockSize() * statFs.getFreeBlocks();
    } else {
      freeBytes = statFs.getBlockSizeLong() * statFs.getFreeBlocksLong();
    }
    return freeBytes / 1024L;
  }
}
