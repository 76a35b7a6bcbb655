/*
 * Checks app start-up: the application's global setup and service start, then the launcher
 * activity forwarding to the recorder.
 */
package com.lordevan.hyperlapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordevan.hyperlapse.activity.RecorderActivity_;
import com.lordevan.hyperlapse.service.EncodingService_;
import com.lordevan.timemovie.R;

import app.media.AppContext;
import app.media.AppGlobals;
import app.media.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appInitRunsAndTheLauncherOpensTheRecorder() {
        BaseApplication_ app = (BaseApplication_) RuntimeEnvironment.getApplication();
        // The Robolectric application is the generated BaseApplication_, and both global context
        // holders point at that same object.
        assertSame(app, AppGlobals.appContext);
        assertSame(app, AppContext.getContext());
        assertNotNull(ImageLoader.getInstance(app).settings.userAgent);
        // The encoding service has already been started during application creation.
        assertEquals(EncodingService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
        // The launcher finishes at once, opens the recorder and sets the slide-in enter animation.
        assertTrue(main.isFinishing());
        ShadowActivity shadow = shadowOf(main);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(RecorderActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.slide_in_activity, shadow.getPendingTransitionEnterAnimationResourceId());

        RecorderActivity_ recorder = Robolectric.buildActivity(RecorderActivity_.class, next).setup().get();
        // The recorder's duration label shows the playback_rate string formatted with 2.
        assertEquals(recorder.getString(R.string.playback_rate, 2), recorder.durationLabel.getText().toString());

        // A second launcher, taken only through create, also opens the recorder from its camera
        // button.
        MainActivity_ created = Robolectric.buildActivity(MainActivity_.class, launch).create().get();
        created.findViewById(R.id.camera).performClick();
        assertEquals(RecorderActivity_.class.getName(), shadowOf(created).getNextStartedActivity().getComponent().getClassName());
    }
}
