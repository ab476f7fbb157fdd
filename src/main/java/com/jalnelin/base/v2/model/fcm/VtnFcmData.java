/*
 * Turns a push-notification payload into a system notification. The payload is a JSON string that
 * arrives either in an FCM data map (parseData) or as an Intent extra (the Intent-taking
 * constructor), under the same key in both cases. parseVtnData reads that JSON into the title,
 * message, auto-cancel flag, URL and URL type, and prepares the Intent that opens the handler
 * activity. parseBody can also set the message, so whichever of parseBody and parseData runs last
 * decides it, but only when the JSON has a "message" key. buildNotification reads this state, so
 * parsing must happen first.
 */
package com.jalnelin.base.v2.model.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalnelin.base.v2.R;
import com.jalnelin.lib.VtnLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnFcmData {

    /**
     * Key for both the map entry and the Intent extra. setupContentIntent writes the raw JSON back
     * under it, so the Intent constructor can read it again from the opened activity's Intent.
     */
    private  String      __DATA_KEY      = "vtn_push_notification_data";
    private  String      __FCM_CHANNEL_ID;
    private final Context mContext;

    private String  mCustomData;
    private String  mTitle;
    private String  mMessage;
    private Intent  mIntent;

    private boolean mAutoCancel    = true;
    private String  mUrl;
    private int url_type   = 0;

    public VtnFcmData(Context context) {
        this.__FCM_CHANNEL_ID = "FCM_CHANNEL_ID";
        this.mContext    = context;
        // The title defaults to the app name and changes only when the JSON has a "title" key.
        this.mTitle      = mContext.getString(R.string.app_name);
    }

    public VtnFcmData(Context context, Intent sourceIntent) {
        this.__FCM_CHANNEL_ID = "FCM_CHANNEL_ID";
        this.mContext    = context;
        this.mTitle      = mContext.getString(R.string.app_name);

        if(sourceIntent != null) {
            parseSourceIntent(sourceIntent);
        }
    }

    private void parseSourceIntent(Intent intent) {
        if(intent != null) {
            if(intent.hasExtra(__DATA_KEY)) {
                mCustomData = intent.getStringExtra(__DATA_KEY);
                parseVtnData(mCustomData);
            }
        }
    }

    public void parseBody(String body) {
        if(body != null) {
            mMessage = body;
        }
    }

    public void parseData(Map<String, String> data) {
        if(data != null) {
            if(data.containsKey(__DATA_KEY)) {
                mCustomData = data.get(__DATA_KEY);
                parseVtnData(mCustomData);
            }
        }
    }

    private void parseVtnData(String appData) {
        if(appData == null) return;

        JSONObject mData = null;
        try {
            mData = new JSONObject(appData);
        } catch(JSONException ex) {
            VtnLog.e(ex.getMessage());
        }

        VtnLog.trace("mData: " + mData);

        if(mData != null) {
            if(mData.has("title")) {
                mTitle = mData.optString("title");
            }

            if(mData.has("message")) {
                mMessage = mData.optString("message");
            }

            JSONObject payload = mData.optJSONObject("payload");
            VtnLog.trace("payload: " + payload);
            if(payload != null) {
                // autocancel defaults to true. optString gives "" when "url" is missing, so mUrl
                // stays null only when no payload object exists.
                mAutoCancel = payload.optBoolean("autocancel", true);
                mUrl        = payload.optString("url");
                JSONObject data = payload.optJSONObject("data");

                if(data != null) {
                    // With no data object or no url_type, this stays 0, which isInternalURL treats
                    // as internal.
                    url_type = data.optInt("url_type", 0);
                }

                // The Intent is built here only when a payload exists; otherwise getContentIntent
                // builds it lazily.
                setupContentIntent();
            }
        }
    }

    private void setupContentIntent() {
        Intent intent = getVtnBaseActivity();
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(__DATA_KEY, mCustomData);
        // NEW_TASK lets the activity start from a non-Activity context such as a messaging
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    private Intent getVtnBaseActivity() {
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        // Explicit component made from the package name plus the activity name resource, e.g.
        // package p.q and name Handler give p.q.Handler.
        intent.setClassName(mContext.getPackageName(),
                mContext.getPackageName() + "." + mContext.getString(R.string.vtn_notification_handler_activity_name));
        return intent;
    }

    private int getNotificationLevel() {
        // This is the id passed to notify and it is always 0, so each new notification replaces
        // the previous one from this class.
        return 0;
    }

    public void buildNotification() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, __FCM_CHANNEL_ID)
                .setSmallIcon(R.drawable.vtn_notification_logo_square)
                .setContentTitle(getTitle())
                .setContentText(getMessage())
                .setAutoCancel(getAutoCancel())
                .setSound(notification)
                .setContentIntent(getContentIntent(mContext));

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating one with an id that already exists does not
        // add a second channel, so repeating it on each call still leaves one channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(__FCM_CHANNEL_ID, "FCM_Channel", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        manager.notify(getNotificationLevel(), notificationBuilder.build());
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public PendingIntent getContentIntent(Context context) {
        if(mIntent == null) {
            setupContentIntent();
        }

        // The request code is the low 32 bits of the current time in milliseconds. PendingIntents
        // made in different milliseconds therefore get separate slots, and FLAG_UPDATE_CURRENT
        // does not overwrite an earlier notification's extras.
        int repl_id = (int) System.currentTimeMillis();

        // FLAG_IMMUTABLE exists only from API 23, so older versions pass FLAG_UPDATE_CURRENT
        // alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(context, repl_id, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, repl_id, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private boolean getAutoCancel() {
        return mAutoCancel;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getUrlType() {
        return url_type;
    }

    public boolean isInternalURL() {
        return getUrlType() == 0;
    }

    public boolean isValid() {
        // True once a string was found under the data key, whether or not it parsed as JSON.
        return (mCustomData != null);
    }

    public Intent getExternalUrlIntent() {
        // Returns null when no payload set the URL or when Uri parsing throws; otherwise returns a
        // VIEW intent for the URL string as given.
        if(getUrl() == null) {
            return null;
        }

        Intent intent;
        try {
            Uri uri = Uri.parse(getUrl());
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } catch(ParseException | IllegalArgumentException ex) {
            intent = null;
        }

        return intent;
    }
}
