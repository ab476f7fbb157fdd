/*
 * Foreground service that holds a media session and keeps one media notification, id 888, in step
 * with the current video's title, thumbnail and play or pause state. A player page binds through
 * LocalBinder, registers itself as the listener with setInlinePlayerPIPPage, and pushes details
 * with setCurrentPlayingVideoDetails. Taps on the notification's actions arrive as media-button
 * intents in onStartCommand, which flips the state, tells the listener and reposts the
 * notification. Both paths read and write the same name, thumbnail and playing fields.
 */
package com.jalnelin.theme.app.venus.model.video.page.pip.backgroundplayer;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.jalnelin.lib.VtnUtils;

public class VtnBgPlayerMediaSessionService extends Service {
    private VtnBgPlayerNotificationManager mMediaNotificationManager;
    private PlayBacksListener mPlayBacksListener;
    private MediaSessionCompat mediaSession;
    private String mVideoName = "";
    private String mVideoThumb = "";
    /**
     * Drives both the playback state shown and the single action the notification offers.
     */
    boolean mIsVideoPlaying = false;
    /**
     * Clients in the same process cast the returned binder to LocalBinder to reach this instance.
     */
    private final IBinder mBinder = new LocalBinder();

    public interface PlayBacksListener {
        void vtnPipBgNotificationOnPause();

        void vtnPipBgNotificationOnPlay();
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        VtnBgPlayerNotificationManager vtnBgPlayerNotificationManager = new VtnBgPlayerNotificationManager(this);
        this.mMediaNotificationManager = vtnBgPlayerNotificationManager;
        this.mediaSession = new MediaSessionCompat(this, "MEDIA_SESSION_TAG");
        // The first notification is built from the empty name and thumbnail and the paused state.
        // Reusing id 888 in updateNotificationForStateChanged makes later posts replace this one.
        startForeground(888, vtnBgPlayerNotificationManager.getNotification(getVideoMetadata(), getPlayBackState(), this.mediaSession.getSessionToken()));
    }

    public void updateNotificationForStateChanged() {
        // Rebuilds the whole notification from the current fields every time, rather than patching
        // the one already shown.
        Notification notification = this.mMediaNotificationManager.getNotification(getVideoMetadata(), getPlayBackState(), this.mediaSession.getSessionToken());
        this.mMediaNotificationManager.getNotificationManager().notify(888, notification);
    }

    @Override // android.content.Context
    public boolean stopService(Intent intent) {
        return super.stopService(intent);
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        this.mediaSession.release();
        stopSelf();
    }

    public MediaMetadataCompat getVideoMetadata() {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, this.mVideoName);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, this.mVideoThumb);
        return builder.build();
    }

    private PlaybackStateCompat getPlayBackState() {
        long actions;
        int state;
        // Playing offers only the pause action and paused offers only play. Position is fixed at 0
        // and speed at 1.0.
        if (this.mIsVideoPlaying) {
            state = PlaybackStateCompat.STATE_PLAYING;
            actions = PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions = PlaybackStateCompat.ACTION_PLAY;
            state = PlaybackStateCompat.STATE_PAUSED;
        }
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        builder.setActions(actions);
        builder.setState(state, 0L, 1.0f);
        return builder.build();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only media button intents change state. The listener is told only once
        // setInlinePlayerPIPPage has set it.
        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
            // Any key code other than KEYCODE_MEDIA_PAUSE is treated as play. For example,
            // KEYCODE_MEDIA_PLAY_PAUSE sets mIsVideoPlaying to true and calls
            // vtnPipBgNotificationOnPlay.
            int keyCode = ((KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT")).getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                this.mIsVideoPlaying = false;
                if (this.mPlayBacksListener != null) {
                    this.mPlayBacksListener.vtnPipBgNotificationOnPause();
                }
            } else {
                this.mIsVideoPlaying = true;
                if (this.mPlayBacksListener != null) {
                    this.mPlayBacksListener.vtnPipBgNotificationOnPlay();
                }
            }
            updateNotificationForStateChanged();
        }
        // If the system kills the service, it restarts it and redelivers the last intent.
        return START_REDELIVER_INTENT;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    public void setInlinePlayerPIPPage(Activity activity) {
        if (activity != null) {
            // The cast throws ClassCastException if the activity does not implement
            // PlayBacksListener. A null activity leaves the earlier listener in place.
            this.mPlayBacksListener = (PlayBacksListener) activity;
        }
    }

    public class LocalBinder extends Binder {
        public VtnBgPlayerMediaSessionService getServiceInstance() {
            return VtnBgPlayerMediaSessionService.this;
        }

        public LocalBinder() {
        }
    }

    /**
     * Null or empty strings are stored as "". When isVideoPlaying is true, a listener must already
     * be set through setInlinePlayerPIPPage, because it is called directly. The notification is
     * rebuilt in both cases.
     */
    public void setCurrentPlayingVideoDetails(String videoName, String videoThumbUrl, boolean isVideoPlaying) {
        if (VtnUtils.isEmptyStr(videoName)) {
            videoName = "";
        }
        this.mVideoName = videoName;
        if (VtnUtils.isEmptyStr(videoThumbUrl)) {
            videoThumbUrl = "";
        }
        this.mVideoThumb = videoThumbUrl;
        this.mIsVideoPlaying = isVideoPlaying;
        if (isVideoPlaying) {
            this.mPlayBacksListener.vtnPipBgNotificationOnPlay();
        }
        updateNotificationForStateChanged();
    }
}
