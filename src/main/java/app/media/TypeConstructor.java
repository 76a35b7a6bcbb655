/*
 * Combines two roles: a static, cached lookup of the app's version name, and a constructor for
 * Gson that allocates instances of a raw type through UnsafeAllocator without running any
 * constructor. The version lookup prefers overrideVersion, then a cached value, and queries the
 * package manager only when both are empty.
 */
package app.media;

import com.google.gson.internal.UnsafeAllocator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.lang.reflect.Type;

public class TypeConstructor
  implements Provider
{
  private static String cachedVersion;
  static String overrideVersion;
  public ObjectProvider registry;
  public Class rawType;
  public Type type;
  public UnsafeAllocator allocator;
  
  public TypeConstructor()
  {
  }
  
  public static synchronized String getVersionName()
  {
    if (!TextUtils.isEmpty(overrideVersion)) {
      return overrideVersion;
    }
    if (!TextUtils.isEmpty(cachedVersion)) {
      return cachedVersion;
    }
    // A failed lookup caches "Unknown", which is not empty, so the package manager is not queried
    // again while the class stays loaded.
    cachedVersion = fetchVersionName();
    return cachedVersion;
  }
  
  private static String fetchVersionName()
  {
    String str;
    try
    {
      Context context = AppGlobals.appContext;
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      
      if (packageInfo.versionName != null)
      {
        str = packageInfo.versionName;
      }
      else
      {
        // Fallback order is versionName, then versionCode as text (42 gives "42"), and "Unknown"
        // when the code is 0.
        str = "Unknown";
        if (packageInfo.versionCode != 0) {
          str = Integer.toString(packageInfo.versionCode);
        }
      }
    }
    catch (Throwable e)
    {
      FlurryLog.traceThrowable(e);
      str = "Unknown";
    }
    return str;
  }
  
  public TypeConstructor(ObjectProvider registry, Class rawType, Type type)
  {
    this.registry = registry;
    this.rawType = rawType;
    this.type = type;
    allocator = UnsafeAllocator.INSTANCE;
  }
  
  @Override
  public Object get()
  {
    try
    {
      Object instance = allocator.newInstance(this.rawType);
      return instance;
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to invoke no-args constructor for " + this.type + ". " + "Register an InstanceCreator with Gson for this type may fix this problem.", e);
    }
  }
}
