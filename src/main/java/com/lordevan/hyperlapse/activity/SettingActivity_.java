/*
 * Subclass of SettingActivity that binds the four setting rows, attaches click listeners to them
 * and to the reset, feedback, recommend and rating rows, and then shows the stored values.
 * onCreate makes its own OnViewChangedNotifier current during super.onCreate so this activity is
 * registered on it, restores the old one, and setContentView then fires onViewChanged.
 * restorePurchases is moved onto BackgroundExecutor; runTask and superRestorePurchases let the
 * background task run the superclass version. Results with request code 65280 go to
 * handlePurchaseResult.
 */
package com.lordevan.hyperlapse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lordevan.timemovie.R;

import app.media.DialogOpenListener;
import app.media.FeedbackClickListener;
import app.media.QualityDialogListener;
import app.media.ResetMirrorListener;
import app.media.ResolutionClickListener;
import app.media.SettingBackgroundTask;
import app.media.SettingsItemView;
import app.media.ShowDialogClickListener;
import app.media.StorageClickListener;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_
    extends SettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by each setContentView overload; it holds this activity as its listener once onCreate
     * has registered it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    // Lets the background task run the superclass implementation.
    public static void runTask(SettingActivity_ activity) {
        activity.superRestorePurchases();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Registrations made during super.onCreate and the next line go to this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        // Restores whatever notifier was current before, so only this activity's own setup used
        // its notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.activity_setting);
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong type fails at the assignment site.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // No null checks here: every id used below must exist in activity_setting, or attaching
        // its listener throws NullPointerException.
        qualityItem = hasViews.internalFindViewById(R.id.qualityItem);
        resolutionItem = hasViews.internalFindViewById(R.id.resolutionItem);
        storageItem = hasViews.internalFindViewById(R.id.storageItem);
        mirrorItem = hasViews.internalFindViewById(R.id.mirrorItem);
        qualityItem.setOnClickListener(new QualityDialogListener(this));
        resolutionItem.setOnClickListener(new ResolutionClickListener(this));
        storageItem.setOnClickListener(new StorageClickListener(this));
        // The row's own MirrorToggleListener reads this holder.
        mirrorItem.setOnCheckedChangeListener(new SettingsItemView.CheckHolder(this));
        ((View) hasViews.internalFindViewById(R.id.resetItem)).setOnClickListener(new ResetMirrorListener(this));
        ((View) hasViews.internalFindViewById(R.id.feedbackItem)).setOnClickListener(new FeedbackClickListener(this));
        ((View) hasViews.internalFindViewById(R.id.recommendItem)).setOnClickListener(new ShowDialogClickListener(this));
        ((View) hasViews.internalFindViewById(R.id.ratingItem)).setOnClickListener(new DialogOpenListener(this));
        // Runs after binding so the rows it fills are no longer null.
        showSettings();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first, and only request code 65280 is passed on to
        // handlePurchaseResult.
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
    public final void restorePurchases() {
        // Called from onBillingReady; returns at once while the task runs on BackgroundExecutor.
        BackgroundExecutor.execute(new SettingBackgroundTask(this, "", 0, ""));
    }

    private void superRestorePurchases() {
        // Runs the SettingActivity body; runTask is the only way in, used by the background task.
        super.restorePurchases();
    }

    /**
     * Holds the caller's context and an explicit Intent for SettingActivity_.
     */
    public static final class IntentBuilder {
        public Context context;
        public final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, SettingActivity_.class);
        }
    }

}
