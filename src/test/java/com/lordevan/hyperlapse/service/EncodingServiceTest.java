/*
 * Checks that EncodingService_ drives its progress notification from EncodingEvents posted on the
 * default EventBus. A (1, 0) event shows notification 1000 at progress 0 of 100, with a content
 * intent created by the app's package. A (3, 40) event moves the progress to 40, and a (2, 0)
 * event removes the notification and stops the foreground state. After destroy, the same starting
 * event shows nothing.
 */
package com.lordevan.hyperlapse.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lordevan.hyperlapse.event.EncodingEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class EncodingServiceTest {

    @Test
    public void postedEventsShowUpdateAndRemoveTheNotification() {
        // Only create runs, with no start command, so the events alone make the notification
        // appear.
        ServiceController<EncodingService_> controller = Robolectric.buildService(EncodingService_.class).create();
        EncodingService_ service = controller.get();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        // No looper idle follows the posts, so the test relies on each event being handled before
        // post returns.
        EventBus.getDefault().post(new EncodingEvent(1, 0));
        Notification shown = notifications.getNotification(1000);
        assertEquals(0, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(service.getPackageName(), shown.contentIntent.getCreatorPackage());

        EventBus.getDefault().post(new EncodingEvent(3, 40));
        assertEquals(40, notifications.getNotification(1000).extras.getInt(Notification.EXTRA_PROGRESS));

        EventBus.getDefault().post(new EncodingEvent(2, 0));
        assertNull(notifications.getNotification(1000));
        assertTrue(shadowOf(service).isForegroundStopped());

        controller.destroy();
        // The bus is process-wide, so a notification would appear again if the destroyed service
        // were still subscribed.
        EventBus.getDefault().post(new EncodingEvent(1, 0));
        assertNull(notifications.getNotification(1000));
    }
}
