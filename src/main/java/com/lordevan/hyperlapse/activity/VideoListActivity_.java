/*
 * Extends the video list screen to fill its view fields and to run its two work methods on the
 * right threads. onCreate swaps in this class's notifier and registers itself as listener around
 * super.onCreate, then restores the previous notifier. Each setContentView variant notifies that
 * listener, and onViewChanged looks up list and empty_text. loadVideos runs the parent's loading
 * on BackgroundExecutor; the parent's call to showVideos lands here and is posted to the UI
 * thread. So a resume reads files off the UI thread and touches views only on it.
 */
package com.lordevan.hyperlapse.activity;

import android.os.Bundle;
import android.view.View;

import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.timemovie.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoListActivity_
    extends VideoListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the previous notifier is back, yet this class's own
        // notifier still fires, so both view fields are filled before onResume runs.
        setContentView(R.layout.activity_video_list);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.listView = hasViews.internalFindViewById(R.id.list);
        this.emptyText = hasViews.internalFindViewById(R.id.empty_text);
    }

    @Override
    final void loadVideos() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VideoListActivity_.super.loadVideos();
                } catch (Throwable e) {
                    // Any failure during the load is handed to the default uncaught-exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    final void showVideos(final VideoListLoader loader) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VideoListActivity_.super.showVideos(loader);
            }
        }, 0L);
    }
}
