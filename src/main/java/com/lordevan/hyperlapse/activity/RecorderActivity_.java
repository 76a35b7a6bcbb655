/*
 * Subclass of RecorderActivity that binds the recorder screen's views, attaches their listeners
 * and moves four calls off the caller's thread. onCreate makes its own OnViewChangedNotifier
 * current while super.onCreate runs, and setContentView then fires onViewChanged, which looks up
 * each view by id, sets listeners and calls afterViews last. startRecording and stopRecording hand
 * work to BackgroundExecutor, and showMessage and showStatus hand it to UiThreadExecutor. The
 * static helpers and private super* methods let those tasks reach the RecorderActivity versions
 * without going back through these overrides, which would only queue the work again.
 */
package com.lordevan.hyperlapse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordevan.timemovie.R;

import app.media.MuteToggleListener;
import app.media.RateItemClickListener;
import app.media.RecordButtonClickListener;
import app.media.RecordToggleListener;
import app.media.RecorderClickListener;
import app.media.ShowMessageRunnable;
import app.media.RecorderStartTask;
import app.media.RecorderTask;
import app.media.ShowStatusRunnable;
import app.media.SettingsClickListener;
import app.media.SpeedClickListener;
import app.media.VideoListClickListener;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecorderActivity_
    extends RecorderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; it collects the listeners registered while it is the current
     * notifier, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Returns a builder whose intent names RecorderActivity_ explicitly.
     */
    public static RecorderActivity_.IntentBuilder_ intent(Context context) {
        return new RecorderActivity_.IntentBuilder_(context);
    }

    // Let the background tasks and UI runnables run the superclass implementations.
    public static void startRecording(RecorderActivity_ activity) {
        activity.superStartRecording();
    }

    /**
     * Reaches the superclass stopRecording; calling activity.stopRecording() instead would hit the
     * override and queue another background task.
     */
    public static void runBackgroundWork(RecorderActivity_ activity) {
        activity.superStopRecording();
    }

    /**
     * Lets the posted runnable show the message through the superclass without going back through
     * the UI-thread override.
     */
    public static void handleMessage(RecorderActivity_ activity, String message) {
        activity.superShowMessage(message);
    }

    public static void handleText(RecorderActivity_ activity, String text) {
        activity.superShowStatus(text);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ current and returns the one it displaced,
        // so anything registered during super.onCreate goes to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while this activity's notifier is current; without it onViewChanged would never
        // be called and no view field would be set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps any outer notifier working after this activity
        // is set up.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which fires notifyViewChanged and so
        // onViewChanged.
        setContentView(R.layout.activity_recorder);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so the lookups in onViewChanged find
        // the views.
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
        // The cast is unchecked; if a view has a different type, the ClassCastException appears at
        // the field assignment in onViewChanged.
        return ((T) findViewById(id));
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout has no such id; listeners below are attached only
        // to views that were found.
        this.preview = hasViews.internalFindViewById(R.id.preview);
        this.recordButton = hasViews.internalFindViewById(R.id.record);
        this.stopButton = hasViews.internalFindViewById(R.id.stop);
        this.switchCameraButton = hasViews.internalFindViewById(R.id.switch_camera);
        this.durationButton = hasViews.internalFindViewById(R.id.duration);
        this.speedButton = hasViews.internalFindViewById(R.id.speed);
        this.optionPanel = hasViews.internalFindViewById(R.id.option_panel);
        this.optionList = hasViews.internalFindViewById(R.id.option_list);
        this.statusText = hasViews.internalFindViewById(R.id.status_text);
        this.durationLabel = hasViews.internalFindViewById(R.id.duration_label);
        this.infoLabel = hasViews.internalFindViewById(R.id.info_label);
        if (this.recordButton!= null) {
            this.recordButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RecorderActivity_.this.recordClicked();
                }
            });
        }
        if (this.durationButton!= null) {
            this.durationButton.setOnClickListener(new RecordButtonClickListener(this));
        }
        if (this.speedButton!= null) {
            this.speedButton.setOnClickListener(new SpeedClickListener(this));
        }
        if (this.stopButton!= null) {
            this.stopButton.setOnClickListener(new RecordToggleListener(this));
        }
        if (this.switchCameraButton!= null) {
            this.switchCameraButton.setOnClickListener(new MuteToggleListener(this));
        }
        if (this.optionPanel!= null) {
            this.optionPanel.setOnClickListener(new RecorderClickListener(this));
        }
        // The settings and video list views are not kept in fields; only their listeners are
        // attached.
        View settingsButton = hasViews.internalFindViewById(R.id.settings);
        if (settingsButton!= null) {
            settingsButton.setOnClickListener(new SettingsClickListener(this));
        }
        View videoListButton = hasViews.internalFindViewById(R.id.video_list);
        if (videoListButton!= null) {
            videoListButton.setOnClickListener(new VideoListClickListener(this));
        }
        if (this.optionList!= null) {
            this.optionList.setOnItemClickListener(new RateItemClickListener(this));
        }
        // Runs last so afterViews sees every field and listener already set.
        afterViews();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first; then request code 65280 is passed to
        // handlePurchaseResult, and every other code is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case (65280):
            handlePurchaseResult(resultCode, data);
            break;
        default:
            break;
        }
    }

    @Override
    public final void startRecording() {
        // Returns at once; the RecorderTask runs on BackgroundExecutor's thread.
        BackgroundExecutor.execute(new RecorderTask(this, "", 0, ""));
    }

    @Override
    public final void stopRecording() {
        BackgroundExecutor.execute(new RecorderStartTask(this, "", 0, ""));
    }

    @Override
    public final void showMessage(String message) {
        // A zero delay posts the runnable straight to the main thread, so background tasks can
        // call showMessage.
        UiThreadExecutor.runTask("", new ShowMessageRunnable(this, message), 0L);
    }

    @Override
    public final void showStatus(String text) {
        UiThreadExecutor.runTask("", new ShowStatusRunnable(this, text), 0L);
    }

    /**
     * Reached only through the static helpers above, so queued tasks can run the superclass body.
     */
    private void superStartRecording() {
        super.startRecording();
    }

    private void superStopRecording() {
        super.stopRecording();
    }

    private void superShowMessage(String message) {
        super.showMessage(message);
    }

    private void superShowStatus(String text) {
        super.showStatus(text);
    }

    /**
     * Holds the caller's context and an explicit Intent for RecorderActivity_.
     */
    public static final class IntentBuilder_ {
        public Context context;
        public final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, RecorderActivity_.class);
        }
    }

}
