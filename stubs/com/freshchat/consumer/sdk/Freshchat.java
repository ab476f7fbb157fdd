// Stand-in for the Freshchat SDK (not served on Maven Central; it is published on JitPack): no chat
// service, so no push message is ever taken as a Freshchat one.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class Freshchat {

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return false;
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
    }
}
