/*
 * Connects the app to Firebase Cloud Messaging. It fetches the current push token, saves it on the
 * user profile and then subscribes to the configured topics. It hands incoming messages that
 * Freshchat recognises to the Freshchat SDK, and it turns messaging auto-init and Analytics
 * collection on or off from GDPR consent. Each FirebaseMessaging and FirebaseAnalytics call first
 * goes through isFirebaseReady, so without an initialised FirebaseApp these methods only log and
 * return.
 */
package com.jalnelin.base.mobile.model.fcm.lib;

import android.content.Context;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnelin.base.mobile.model.bridge.library.freshChat.VtnLibraryBridgeFreshChat;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.util.gdpr.VtnGDPRUtils;

import java.util.Set;

public class VtnFcmUtils {

    private final String TAG = "FCM";
    private final Context mContext;

    public VtnFcmUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void checkForPushNotificationTokenUpdate() {
        if (!isFirebaseReady(mContext)) return;
        // The token arrives later on the Task's completion listener, so this method returns before
        // the profile is updated.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the profile keeps whatever token it had and no topics are subscribed
                // on this path.
                if (!task.isSuccessful()) {
                    VtnLog.trace(TAG, "getInstanceId failed: " + task.getException());
                    return;
                }
                final String token = task.getResult();
                VtnLog.trace("FCM TOKEN", token);
                VtnUserProfile userProfile = new VtnUserProfile(mContext);
                userProfile.updatePushNotificationToken(token);
                // Topics are subscribed here only after a token was obtained; the static method
                // checks readiness again because it can also be called on its own.
                VtnFcmUtils.subscribeToFirebaseTopics(mContext);
            }
        });
    }

    public static void subscribeToFirebaseTopics(Context con) {
        if (!isFirebaseReady(con)) return;
        Set<String> topicList = VtnBaseApiConfig.getFirebaseSubscribeTopicList(con);
        // A null set from the config means no topics; an empty set loops zero times.
        if (topicList != null) {
            for (String topic : topicList) {
                VtnLog.trace("VTN_FIREBASE", "Subscribing to topic: " + topic);
                // Each topic gets its own request, and the completion handler logs the same line
                // whether the task succeeded or failed, since it never inspects the task.
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                VtnLog.trace("VTN_FIREBASE", "onComplete");
                            }
                        });
            }
        }
    }

    public static void checkForFreshChatNotification(Context con, RemoteMessage remoteMessage) {
        // A new bridge is built on every call; when it reports unavailable, or the message is not
        // a Freshchat one, this method leaves the message alone.
        boolean isAvailable = new VtnLibraryBridgeFreshChat(con).isAvailable();
        if (isAvailable) {
            // If the remote message is sent from Freshchat servers then we can pass the message into Freshchat SDK using the below code.
            // The freshchat notification handler does all the remote message handling.
            if (Freshchat.isFreshchatNotification(remoteMessage)) {
                Freshchat.handleFcmMessage(con, remoteMessage);
            }
        }
    }

    public void configureDataCollection(Context con) {
        if (con == null) {
            return;
        }
        // Outside GDPR scope, or without Firebase, the current Firebase collection settings are
        // left as they are.
        if (!VtnGDPRUtils.isGDPRApplies(con) || !isFirebaseReady(con)) {
            return;
        }
        // Both consents must hold; for example, storage allowed but Google consent false gives
        // false, which switches off both messaging auto-init and Analytics collection.
        boolean enableGoogleDataCollection = VtnGDPRUtils.canStoreAndAccessInformation(con) && VtnGDPRUtils.getGoogleInfoConsent();
        FirebaseMessaging.getInstance().setAutoInitEnabled(enableGoogleDataCollection);
        FirebaseAnalytics.getInstance(con).setAnalyticsCollectionEnabled(enableGoogleDataCollection);
    }

    /**
     * Firebase is set up only when the app carries a Firebase project's settings (the
     * google-services values that start FirebaseApp); without them there is no push token.
     */
    private static boolean isFirebaseReady(Context con) {
        // A null context counts as not ready and is logged the same way as a missing FirebaseApp.
        if (con != null && !FirebaseApp.getApps(con).isEmpty()) {
            return true;
        }
        VtnLog.trace("FCM", "Firebase is not set up: no push token or topics");
        return false;
    }

}
