/*
 * Base class for Java objects that wrap a native pointer. Loading the class loads the native
 * libraries, and subclasses supply release() to free the pointer. Only a handle passed to the long
 * constructor is owned, and finalize releases an owned handle and then clears both fields.
 */
package app.media;

public abstract class NativeHandle {
  public static boolean libraryLoaded = false;

  static {
    System.loadLibrary("yuv");
    System.loadLibrary("mediainfo");
    System.loadLibrary("outplayfilter");
    System.loadLibrary("lanratec");
    // The first four libraries load outside the try, so a missing one fails class initialization.
    // Only a missing outplayvid is tolerated, and it leaves libraryLoaded false.
    try {
      System.loadLibrary("outplayvid");
      libraryLoaded = true;
    } catch (java.lang.UnsatisfiedLinkError e) {
    }
  }

  public static boolean isLibraryLoaded() {
    return libraryLoaded;
  }

  public NativeHandle() {
    handle = 0;
    ownsHandle = false;
  }

  public NativeHandle(long handle) {
    this.handle = handle;
    ownsHandle = true;
  }

  @Override
  protected void finalize() {
    if (ownsHandle) {
      release();
    }
    handle = 0;
    ownsHandle = false;
  }

  protected abstract void release();

  public long handle;
  public boolean ownsHandle;
}
