/*
 * Wires the music picker to its layout and threads. onCreate makes this instance's notifier
 * current while super.onCreate runs, registers the activity on it, then restores the previous
 * notifier. Each setContentView variant notifies it, and onViewChanged binds the list and
 * local-music views, then calls afterViews, which loads the list. loadList and showList are
 * overridden so the parent's work runs on a background executor and on the UI thread.
 * onActivityResult routes two request codes to the purchase and local-file handlers.
 */
package com.lordevan.hyperlapse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordevan.timemovie.R;

import java.util.List;

import app.media.ListLoadTask;
import app.media.LocalMusicPickClickListener;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MusicListActivity_
    extends MusicListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static MusicListActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new MusicListActivity_.IntentBuilder_(context);
    }

    // Lets the background task run the superclass implementation.
    public static void loadList(MusicListActivity_ activity) {
        activity.superLoadList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Registration must happen while this notifier is current; registering after the restore
        // would attach the listener to the previous notifier, and onViewChanged would never run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_music_list);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.listView = hasViews.internalFindViewById(R.id.music_list);
        View localMusic = hasViews.internalFindViewById(R.id.local_music);
        // A layout without the local_music view simply gets no picker button.
        if (localMusic!= null) {
            localMusic.setOnClickListener(new LocalMusicPickClickListener(this));
        }
        afterViews();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case (65280):
            handlePurchaseResult(resultCode, data);
            break;
        case (1001):
            onLocalMusicPicked(resultCode, data);
            break;
        // Other request codes are left alone once super has seen them.
        default:
            break;
        }
    }

    @Override
    public final void loadList() {
        // The work is wrapped in ListLoadTask and queued, so this call returns at once.
        BackgroundExecutor.execute(new ListLoadTask(this, "", 0, ""));
    }

    @Override
    public final void showList(final List<String> list) {
        // With zero delay the parent's showList runs on the UI thread as soon as it is posted, the
        // thread where views and adapters may be changed.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MusicListActivity_.super.showList(list);
            }
        }, 0L);
    }

    private void superLoadList() {
        super.loadList();
    }

    public static final class IntentBuilder_ {
        public final Context context;
        public final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            this.intent = new Intent(context, MusicListActivity_.class);
        }
    }

}
