package app.media;

import com.lordevan.hyperlapse.MainActivity_;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs MainActivity_.runRestorePurchases on the background executor. The delay argument is not passed on; 0 is
 * always used.
 */
public final class MainBackgroundTask extends BackgroundExecutor.Task {
    private MainActivity_ activity;

    public MainBackgroundTask(MainActivity_ owner, String id, int delay, String tag) {
        super(id, 0, tag);
        this.activity = owner;
    }

    @Override
    public final void execute() {
        try {
            MainActivity_.runRestorePurchases(this.activity);
        } catch (Throwable th) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
        }
    }
}
