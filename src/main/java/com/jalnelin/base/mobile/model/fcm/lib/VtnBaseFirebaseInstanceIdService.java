package com.jalnelin.base.mobile.model.fcm.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Token refresh service. Current firebase-messaging has no FirebaseInstanceIdService (new tokens
 * reach VtnBaseFirebaseMessagingService.onNewToken); when started, this service asks for the
 * current token once, which stores it and subscribes the topics.
 */
public class VtnBaseFirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new VtnFcmUtils(this).checkForPushNotificationTokenUpdate();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
