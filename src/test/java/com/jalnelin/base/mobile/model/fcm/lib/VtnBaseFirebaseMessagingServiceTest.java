/*
 * Robolectric tests of the push-notification path. One test feeds a data message to
 * VtnFirebaseMessagingService and checks the posted notification's text, its channel and the
 * intent it opens. The other checks that the token check run at start stores no token when
 * Firebase settings are absent.
 */
package com.jalnelin.base.mobile.model.fcm.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.fcm.VtnFcmData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.nordaren.android.lib.VtnFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class VtnBaseFirebaseMessagingServiceTest {

    @Test
    public void pushMessageShowsANotificationThatOpensItsRoute() {
        Context context = RuntimeEnvironment.getApplication();
        VtnFirebaseMessagingService service = Robolectric.setupService(VtnFirebaseMessagingService.class);

        // The whole push is one JSON string under the vtn_push_notification_data key, holding a
        // title, a message and a payload with url /video/102 and url_type 0.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("vtn_push_notification_data", "{\"title\":\"New episode\",\"message\":\"Harbour Days is out\","
                        + "\"payload\":{\"url\":\"/video/102\",\"data\":{\"url_type\":0}}}")
                .build());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New episode", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Harbour Days is out", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel named by the notification must already exist in the manager.
        assertTrue(manager.getNotificationChannel(notification.getChannelId()) != null);

        // Reads back the intent saved inside the notification's PendingIntent, which targets
        // SplashActivity. Rebuilding VtnFcmData from that intent shows url_type 0 being read as an
        // internal URL.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("tv.nordaren.android.SplashActivity", opens.getComponent().getClassName());
        VtnFcmData data = new VtnFcmData(context, opens);
        assertTrue(data.isInternalURL());
        assertEquals("/video/102", data.getUrl());
    }

    @Test
    public void withoutFirebaseSettingsTheTokenCheckAtStartDoesNothing() {
        Context context = RuntimeEnvironment.getApplication();

        new VtnFcmUtils(context).checkForPushNotificationTokenUpdate();

        // An empty string means no token was ever stored.
        assertEquals("", new VtnUserProfile(context).getPushNotificationToken());
    }
}
