package com.jalnelin.base.mobile.model.fcm.lib;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.fcm.VtnFcmData;
import com.jalnelin.lib.VtnLog;

/**
 * Receives the app's push messages: a message carrying vtn_push_notification_data is shown as a
 * notification that opens its url; Freshchat messages go to Freshchat. A new token is stored in
 * the user profile and the topics are subscribed again.
 */
public class VtnBaseFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        VtnLog.trace("FCM", "onMessageReceived: " + remoteMessage.getData());
        VtnFcmUtils.checkForFreshChatNotification(this, remoteMessage);

        VtnFcmData vtnFcmData = new VtnFcmData(this);
        if (remoteMessage.getNotification() != null) {
            vtnFcmData.parseBody(remoteMessage.getNotification().getBody());
        }
        vtnFcmData.parseData(remoteMessage.getData());
        if (vtnFcmData.isValid()) {
            vtnFcmData.buildNotification();
        }
    }

    @Override
    public void onNewToken(String token) {
        VtnLog.trace("FCM", "onNewToken: " + token);
        new VtnUserProfile(this).updatePushNotificationToken(token);
        VtnFcmUtils.subscribeToFirebaseTopics(this);
    }
}
