/*
 * Builds the service's media notification. The constructor caches the NotificationManager and two
 * prebuilt Play and Pause actions whose pending intents deliver media-button events, then cancels
 * this app's notifications. getNotification works out whether playback is running from the
 * playback state and builds a notification with the matching single action. On API 26 and higher
 * it first makes sure the channel exists. Below API 29 it adds a media style tied to the session
 * token and low priority. Swiping the notification away sends a pause.
 */
package com.jalnelin.theme.app.venus.model.video.page.pip.backgroundplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.video.page.pip.inline.v1.BaseVideoInlinePipPlayerPageV1ActivityImpl;

public class VtnBgPlayerNotificationManager {
    private static final String TAG = "VtnBgPlayerNotificationManager";
    private final VtnBgPlayerMediaSessionService mService;
    private final NotificationManager mNotificationManager;
    private final NotificationCompat.Action mPlayAction;
    private final NotificationCompat.Action mPauseAction;

    public VtnBgPlayerNotificationManager(VtnBgPlayerMediaSessionService vtnBgPlayerMediaSessionService) {
        this.mService = vtnBgPlayerMediaSessionService;
        this.mNotificationManager = (NotificationManager) this.mService.getSystemService("notification");
        // Each pending intent carries a media key event for its action, which is the form the
        // service's onStartCommand reads.
        this.mPlayAction = new NotificationCompat.Action(R.drawable.ic_vtn_pip_play_player, "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(this.mService, PlaybackStateCompat.ACTION_PLAY));
        this.mPauseAction = new NotificationCompat.Action(R.drawable.ic_vtn_pip_pause_player, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(this.mService, PlaybackStateCompat.ACTION_PAUSE));
        // Clears every notification posted by this app, not only id 888. This happens once for
        // each manager, which the service creates in onCreate.
        this.mNotificationManager.cancelAll();
    }

    public NotificationManager getNotificationManager() {
        return this.mNotificationManager;
    }

    public Notification getNotification(MediaMetadataCompat mediaMetadataCompat, PlaybackStateCompat playbackStateCompat, MediaSessionCompat.Token token) {
        // For example, STATE_PAUSED makes isPlaying false, so the Play action is added.
        return buildNotification(playbackStateCompat, token, playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING, mediaMetadataCompat.getDescription()).build();
    }

    private NotificationCompat.Builder buildNotification(PlaybackStateCompat playbackStateCompat, MediaSessionCompat.Token token, boolean isPlaying, MediaDescriptionCompat mediaDescriptionCompat) {
        // Notification channels exist only from API 26. Below that, the channel id passed to the
        // builder has no effect.
        if (isAndroidOOrHigher()) {
            createChannel();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.mService, "PIP_MODE_CHANNEL_ID");
        // The API 29 and higher branch sets no style and no priority, so the session token is
        // unused there.
        if (isAndroidQOrHigher()) {
            builder.setColor(ContextCompat.getColor(this.mService, R.color.vtss_brand_primary_op50)).setSmallIcon(R.drawable.vtn_notification_logo_square).setContentIntent(createContentIntent()).setContentTitle(mediaDescriptionCompat.getTitle()).setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this.mService, PlaybackStateCompat.ACTION_PAUSE));
        } else {
            builder.setStyle(getStyle(token)).setColor(ContextCompat.getColor(this.mService, R.color.vtss_brand_primary_op50)).setSmallIcon(R.drawable.vtn_notification_logo_square).setContentIntent(createContentIntent()).setContentTitle(mediaDescriptionCompat.getTitle()).setPriority(NotificationCompat.PRIORITY_LOW).setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this.mService, PlaybackStateCompat.ACTION_PAUSE));
        }
        // Exactly one action is added, so index 0 in the compact view always refers to it.
        builder.addAction(isPlaying ? this.mPauseAction : this.mPlayAction);
        return builder;
    }

    public NotificationCompat.Style getStyle(MediaSessionCompat.Token token) {
        // Shows that single action in the collapsed media notification.
        return new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(token).setShowActionsInCompactView(0);
    }

    private void createChannel() {
        // The channel is created only once. Later calls reuse the existing channel with its
        // settings unchanged.
        if (this.mNotificationManager.getNotificationChannel("PIP_MODE_CHANNEL_ID") == null) {
            NotificationChannel notificationChannel = new NotificationChannel("PIP_MODE_CHANNEL_ID", "MediaSession", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("MediaSession and MediaPlayer");
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            this.mNotificationManager.createNotificationChannel(notificationChannel);
            VtnLog.d(TAG, "Pip Mode Channel: New channel created");
            return;
        }
        VtnLog.d(TAG, "Pip Mode Channel: Existing channel reused");
    }

    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private boolean isAndroidQOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(this.mService, BaseVideoInlinePipPlayerPageV1ActivityImpl.class);
        // If the player page is already at the top of its task, it is reused rather than stacked
        // again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE exists only from API 23; older versions get FLAG_CANCEL_CURRENT. The fixed
        // request code 501 makes each call update the same PendingIntent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getActivity(this.mService, 501, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getActivity(this.mService, 501, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
