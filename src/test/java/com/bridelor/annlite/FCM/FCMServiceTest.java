/*
 * Robolectric tests that feed FCMService pushes built by push and read the resulting notification
 * back from the shadow NotificationManager. Every shown push is expected under notification id 42,
 * so each new one replaces the previous one, and assertShown always checks the latest title and
 * text.
 */
package com.bridelor.annlite.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each push the backend sends shows its notification. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    /**
     * A fresh service and manager are made for each test, so notifications shown in one test do
     * not carry into the next.
     */
    private final FCMService service = Robolectric.buildService(FCMService.class).create().get();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    /** A push as Firebase hands it over: the data keys plus the "default" envelope the backend wraps them in. */
    static RemoteMessage push(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments are read as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        data.putString("default", "{\"GCM\":\"{\\\"data\\\":{}}\"}");
        return new RemoteMessage(data);
    }

    private void assertShown(String title, String text) {
        Notification n = notifications.getNotification(42);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachPushTypeShowsItsOwnNotification() {
        service.onMessageReceived(push("type", "order status", "status", "Order Dispatched"));
        assertShown("order status", "Order Dispatched");

        service.onMessageReceived(push("type", "order placed", "message", "Your order #1001 is placed"));
        assertShown("order placed", "Your order #1001 is placed");

        service.onMessageReceived(push("type", "alternates suggested"));
        // This push carries no message or status, so the fixed text is expected.
        assertShown("alternates suggested", "alternate suggested");
        // Three pushes leave a single notification because they all share id 42.
        assertEquals(1, notifications.size());
    }

    @Test
    public void aPushWithoutTypeShowsThePlaceholderAndAnUnknownTypeShowsNothing() {
        service.onMessageReceived(push("type", "promotion", "message", "Half price"));
        // "promotion" is not a handled type, so nothing may be posted even though a message is
        // present.
        assertTrue(notifications.getAllNotifications().isEmpty());

        service.onMessageReceived(push("status", "Order Dispatched"));
        // With no type key at all, the fixed placeholder title and text are expected.
        assertShown("dummy title", "sample text");
    }

    @Test
    public void aPushWithoutTheDefaultEnvelopeIsStillShown() {
        Bundle data = new Bundle();
        data.putString("type", "order status");
        data.putString("status", "Order Dispatched");
        // Only the data keys are sent here, so the service must not depend on the "default" entry
        // being present.
        service.onMessageReceived(new RemoteMessage(data));
        assertShown("order status", "Order Dispatched");
    }
}
