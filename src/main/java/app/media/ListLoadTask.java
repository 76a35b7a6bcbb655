/*
 * Background task that runs MusicListActivity_.loadList for one activity. Any Throwable is passed
 * to the default uncaught exception handler with the current thread instead of being rethrown.
 */
package app.media;

import com.lordevan.hyperlapse.activity.MusicListActivity_;

import org.androidannotations.api.BackgroundExecutor;

/**
 * {@link BackgroundExecutor.Task} 추상 클래스 상속을 통해,
 * 사운드 리스트를 로딩할 때 동작하는 백그라운드 태스크.
 *
 */
public final class ListLoadTask extends BackgroundExecutor.Task {
    private MusicListActivity_ activity;

    public ListLoadTask(MusicListActivity_ activity, String id, int delay, String tag) {
        // The base task always gets a delay of 0.
        super(id, 0, tag);
        this.activity = activity;
    }

    @Override
    public final void execute() {
        try {
            MusicListActivity_.loadList(this.activity);
        } catch (Throwable e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }
}
