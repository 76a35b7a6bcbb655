/*
 * Background-executor task that runs SettingActivity_.runTask for its activity. The delay argument
 * is not passed on (0 is always used), and any throwable goes to the default uncaught exception
 * handler.
 */
package app.media;

import com.lordevan.hyperlapse.activity.SettingActivity_;

import org.androidannotations.api.BackgroundExecutor;

public final class SettingBackgroundTask extends BackgroundExecutor.Task {
    private SettingActivity_ activity;

    public SettingBackgroundTask(SettingActivity_ owner, String id, int delay, String tag) {
        super(id, 0, tag);
        this.activity = owner;
    }

    @Override
    public final void execute() {
        try {
            SettingActivity_.runTask(this.activity);
        } catch (Throwable th) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
        }
    }
}
