/*
 * Subclass of VideoEditActivity that binds the preview and trim bar, attaches listeners to preview
 * touches and to the play, speed, music and save buttons, and then calls afterViews. onCreate
 * makes its own OnViewChangedNotifier current during super.onCreate, which has already read the
 * video extra, and setContentView then triggers onViewChanged. onActivityResult sends request code
 * 1001 to onMusicPicked and 65280 to handlePurchaseResult.
 */
package com.lordevan.hyperlapse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordevan.timemovie.R;

import app.media.EditClickListener;
import app.media.MusicListClickListener;
import app.media.PlaybackRateClickListener;
import app.media.TouchInvalidateListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoEditActivity_
    extends VideoEditActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Listeners registered during super.onCreate and the next line go to this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the overridden setContentView.
        setContentView(R.layout.activity_video_edit);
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
        // Unchecked cast; a mismatched view type fails at the assignment site.
        return ((T) findViewById(id));
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.previewView = hasViews.internalFindViewById(R.id.preview);
        this.timeline = hasViews.internalFindViewById(R.id.timeline);
        // These four buttons are not kept in fields; only their listeners are attached.
        View play = hasViews.internalFindViewById(R.id.play);
        View speed = hasViews.internalFindViewById(R.id.speed);
        View music = hasViews.internalFindViewById(R.id.music);
        View save = hasViews.internalFindViewById(R.id.save);
        // Each listener is attached only if its view exists in the layout.
        if (this.previewView!= null) {
            this.previewView.setOnTouchListener(new TouchInvalidateListener(this));
        }
        if (play!= null) {
            play.setOnClickListener(new EditClickListener(this));
        }
        if (speed!= null) {
            speed.setOnClickListener(new PlaybackRateClickListener(this));
        }
        if (music!= null) {
            music.setOnClickListener(new MusicListClickListener(this));
        }
        if (save!= null) {
            save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // save() itself returns early while a save is already running.
                    VideoEditActivity_.this.save();
                }
            });
        }
        // afterViews uses timeline and video without null checks, so the layout must contain
        // R.id.timeline.
        afterViews();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case (65280):
            handlePurchaseResult(resultCode, data);
            break;
        // Results for request code 1001 carry the music path that onMusicPicked reads.
        case (1001):
            onMusicPicked(resultCode, data);
            break;
        default:
            break;
        }
    }

}
