/*
 * Prints, rather than asserts, what the app's first screens do under Robolectric: whether the
 * launcher finishes, which activity it opens, and the visible view tree of that activity.
 */
package com.lordevan.hyperlapse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordevan.hyperlapse.service.EncodingService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way its host would: `mvn -q test -Dtest=AppLauncher` (surefire's default run
 * skips this class). Robolectric creates BaseApplication_; this opens the launcher activity from its
 * launcher intent, creates the service the app started, follows MainActivity_ to the screen it opens
 * and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The application may have started a service while being created; that service is created
        // here only if one was started.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(EncodingService_.class, service).create();
        }
        // The launch intent comes from the package manager, as a home screen would get it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println(main.getClass().getSimpleName() + " finished: " + main.isFinishing() + ", opened "
                + next.getComponent().getClassName());
        // The opened activity's class is loaded by name from the started intent's component.
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Printing starts at the content view, below the window decor.
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each line shows the class name, the id's entry name after @ and any TextView text in
        // quotes, indented two spaces per level.
        String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
