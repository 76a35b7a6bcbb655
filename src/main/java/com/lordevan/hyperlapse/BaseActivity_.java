/*
 * Subclass of BaseActivity that adds view-change notification around setContentView, routes
 * activity results with request code 65280 to handlePurchaseResult, and moves restorePurchases
 * onto a background executor.
 */
package com.lordevan.hyperlapse;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.media.BackgroundActivityTask;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseActivity_
    extends BaseActivity
    implements HasViews
{

    /**
     * Notifies listeners after each setContentView variant.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    // Lets the background task run the superclass implementation.
    public static void runRestorePurchases(BaseActivity_ activity) {
        activity.superRestorePurchases();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current only while super.onCreate runs, then puts the previous one
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key emulation applies only below API level 5; on newer versions the platform calls
        // onBackPressed itself.
        if ((Build.VERSION.SDK_INT <(Build.VERSION_CODES.ECLAIR))&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 65280 is dispatched; other request codes get only the superclass handling.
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
        // Queues a BackgroundActivityTask on BackgroundExecutor and returns at once instead of
        // running the work on the caller's thread.
        BackgroundExecutor.execute(new BackgroundActivityTask(this, "", 0, ""));
    }

    private void superRestorePurchases() {
        super.restorePurchases();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a wrong T fails at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

}
