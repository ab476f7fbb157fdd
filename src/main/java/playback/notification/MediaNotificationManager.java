/*
 * Builds the media-style notification for VtnMusicService from the session's metadata, playback
 * state and token. getNotification works out the playing flag and the description and passes them
 * to buildNotification. buildNotification uses the channel that createChannel ensures exists on
 * Android O and later, a content intent from createContentIntent and one play or pause action.
 * Both actions are built once in the constructor and reused for every notification.
 */
package playback.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.jalnelin.audio.VtnMusicService;
import com.jalnelin.player.R;

import logging.Logger;
import media.cache.MediaLibraryCache;

public class MediaNotificationManager {

  private static final String TAG = "a";

  /**
   * The builder and createChannel must use the same id, or notifications would not land on the
   * created channel.
   */
  private static final String NOTIFICATION_CHANNEL_ID = "com.jalnelin.audio.channel";

  private final VtnMusicService service;

  private final NotificationManager notificationManager;

  private final NotificationCompat.Action playAction;

  private final NotificationCompat.Action pauseAction;

  /**
   * Each action wraps a media-button PendingIntent, so a tap arrives as a PLAY or PAUSE media key
   * through MediaButtonReceiver.
   */
  public MediaNotificationManager(VtnMusicService service) {
    this.service = service;
    notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    playAction = new NotificationCompat.Action(
          R.drawable.vtn_ic_audio_play,
          service.getString(R.string.vstr_play),
          MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY));
    pauseAction = new NotificationCompat.Action(
          R.drawable.vtn_ic_audio_pause,
          service.getString(R.string.vstr_pause),
          MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE));
    // Removes every notification this app has posted when the manager is created.
    notificationManager.cancelAll();
  }

  private NotificationCompat.Builder buildNotification(
        PlaybackStateCompat state,
        MediaSessionCompat.Token token,
        boolean isPlaying,
        MediaDescriptionCompat description) {
    // createChannel calls channel APIs added in API 26, so it must stay behind this check.
    if (supportsChannels()) {
      createChannel();
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID);
    // The compact view shows action index 0, which is the single play or pause action added below.
    // The cancel button and swiping the notification away both send ACTION_STOP.
    androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
          .setMediaSession(token)
          .setShowActionsInCompactView(0)
          .setShowCancelButton(true)
          .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));
    // VISIBILITY_PUBLIC shows the full content on the lock screen. The album art is looked up by
    // the description's media id.
    builder
          .setStyle(mediaStyle)
          .setColor(ContextCompat.getColor(service, R.color.vtn_notification_bg))
          .setSmallIcon(R.drawable.vtn_ic_stat_image_audiotrack)
          .setContentIntent(createContentIntent())
          .setContentTitle(description.getTitle())
          .setContentText(description.getSubtitle())
          .setLargeIcon(
                MediaLibraryCache.getAlbumArt(
                      service,
                      description.getMediaId()
                )
          )
          .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP))
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    // Example: a paused session gets playAction and a playing one gets pauseAction.
    builder.addAction(isPlaying ? pauseAction : playAction);
    return builder;
  }

  /**
   * Creates the channel only when it is missing, so later calls reuse the existing one with its
   * current settings. IMPORTANCE_LOW gives the channel no sound.
   */
  private void createChannel() {
    if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
      // The user-visible name of the channel.
      CharSequence name = "MediaSession";
      // The user-visible description of the channel.
      String description = "MediaSession and MediaPlayer";
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
      // Configure the notification channel.
      mChannel.setDescription(description);
      mChannel.enableLights(true);
      // Sets the notification light color for notifications posted to this
      // channel, if the device supports this feature.
      mChannel.setLightColor(Color.RED);
      mChannel.enableVibration(true);
      mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
      notificationManager.createNotificationChannel(mChannel);
      Logger.debug(TAG, "createChannel: New channel created");
    } else {
      Logger.debug(TAG, "createChannel: Existing channel reused");
    }
  }

  /**
   * Starts from the app's launch intent and switches to the explicit "<package>.AUDIO_PLAYER"
   * action when an activity resolves it. The SINGLE_TOP flag is set only on the launch intent.
   * Request code 501 with FLAG_UPDATE_CURRENT makes each call update one PendingIntent rather than
   * create another.
   */
  private PendingIntent createContentIntent() {
    Intent openUI;
    openUI = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
    openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    Intent mIntent = new Intent();
    mIntent.setAction(service.getPackageName() + ".AUDIO_PLAYER");
    mIntent.setPackage(service.getPackageName());
    // Prefer the app's dedicated audio player screen when one is declared.
    if (mIntent.resolveActivity(service.getPackageManager()) != null) {
      openUI = mIntent;
    } else {
      Logger.warn(TAG, "No Intent available to handle action");
    }
    return PendingIntent.getActivity(service, 501, openUI, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  private boolean supportsChannels() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  public Notification getNotification(MediaMetadataCompat metadata, PlaybackStateCompat playbackState, MediaSessionCompat.Token token) {
    // Only STATE_PLAYING counts as playing, so buffering, paused and stopped states all show the
    // play action.
    boolean isPlaying = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
    MediaDescriptionCompat description = metadata.getDescription();
    NotificationCompat.Builder builder = buildNotification(playbackState, token, isPlaying, description);
    return builder.build();
  }

  public NotificationManager getNotificationManager() {
    return notificationManager;
  }

  /**
   * Only logs; nothing is released here.
   */
  public void onDestroy() {
    Log.d(TAG, "onDestroy: ");
  }
}
