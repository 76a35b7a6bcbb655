/*
 * Background-executor task that runs RecorderActivity_.runBackgroundWork for the given activity.
 * Any Throwable is passed to the default uncaught exception handler so that a failure is not lost
 * inside the executor.
 */
package app.media;

import com.lordevan.hyperlapse.activity.RecorderActivity_;

import org.androidannotations.api.BackgroundExecutor;

public final class RecorderStartTask extends BackgroundExecutor.Task {
	private RecorderActivity_ activity;
	public RecorderStartTask(RecorderActivity_ act, String target, int id,
	        String serial) {
		super(target, 0, serial);
		activity = act;
	}

	@Override
	public final void execute() {
		try {
			RecorderActivity_.runBackgroundWork(activity);
		} catch (Throwable e) {
			// This assumes a default handler is installed, because
			// getDefaultUncaughtExceptionHandler is called without a null check.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
			        Thread.currentThread(), e);
		}
	}
}
