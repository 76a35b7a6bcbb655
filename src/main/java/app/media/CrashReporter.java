/*
 * Process-wide singleton that installs its own default uncaught-exception handler when
 * getInstance() first creates it. When a thread dies, that handler calls each handler registered
 * in the weak-keyed map in turn, swallowing their failures, and then passes the exception to the
 * previous default handler. Handlers are held only weakly, so one no longer referenced elsewhere
 * may drop out.
 */
package app.media;

import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public final class CrashReporter
{
  private static CrashReporter instance;
  final WeakHashMap handlers = new WeakHashMap();
  /**
   * Field initializers run before the constructor body, so this captures the handler that was
   * default before this class replaced it; it is null if none was set.
   */
  final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  
  public static synchronized CrashReporter getInstance()
  {
    if (instance == null) {
      instance = new CrashReporter();
    }
    return instance;
  }
  
  final Set<Thread.UncaughtExceptionHandler> getHandlers()
  {
    synchronized (handlers)
    {
      Set<Thread.UncaughtExceptionHandler> handlerSet = handlers.keySet();
      return handlerSet;
    }
  }
  
  private CrashReporter()
  {
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
  }
  
  final class CrashHandler
    implements Thread.UncaughtExceptionHandler
  {
    private CrashReporter owner;
    
    private CrashHandler()
    {
      owner = CrashReporter.this;
    }
    
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable)
    {
      Iterator<Thread.UncaughtExceptionHandler> iterator = owner.getHandlers().iterator();
      while (iterator.hasNext()) {
        try
        {
          iterator.next().uncaughtException(thread, throwable);
        }
        catch (Throwable throwable1) {}
      }
      if (owner.defaultHandler != null) {
        owner.defaultHandler.uncaughtException(thread, throwable);
      }
    }
  }
}
