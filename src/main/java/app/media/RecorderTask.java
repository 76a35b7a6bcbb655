/*
 * Background task that starts recording on the given activity. Any throwable is handed to the
 * default uncaught-exception handler on the current thread instead of staying inside the executor.
 */
package app.media;

import com.lordevan.hyperlapse.activity.RecorderActivity_;

import org.androidannotations.api.BackgroundExecutor;

public final class RecorderTask extends BackgroundExecutor.Task {


    private RecorderActivity_ activity;

    public RecorderTask(RecorderActivity_ recorderActivity, String serial, int priority, String tag) {
        super(serial, 0, tag);
        activity = recorderActivity;
    }

    @Override
    public final void execute() {
        try {

            RecorderActivity_.startRecording(activity);

        } catch (Throwable t) {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), t);
        }
    }

}
