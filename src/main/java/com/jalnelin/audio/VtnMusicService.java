/*
 * Plays one audio URL in the background and exposes it through a media session. onStartCommand
 * turns an ACTION_PLAY intent into metadata whose media id is the URL and hands it to the inner
 * ExoPlayback. Session callbacks and media buttons drive that same playback object. Its pause,
 * play and stop hooks each call publish, which updates the session state, metadata, active flag
 * and the single notification. Stopping also ends the service, and onDestroy releases the player,
 * the notifications and the session.
 */
package com.jalnelin.audio;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;

import logging.Logger;
import media.cache.MediaLibraryCache;
import media.playback.AudioFocusPlayback;
import playback.notification.MediaNotificationManager;

/**
 * Audio-only playback: a media session over an ExoPlayer, driven through AudioFocusPlayback (audio
 * focus, pause when headphones are unplugged), with its media notification. Started with
 * ACTION_PLAY and the audio URL as data (EXTRA_TITLE names it); media-button intents (play, pause,
 * stop) go to the session.
 */
public class VtnMusicService extends MediaBrowserServiceCompat {

    /**
     * Start action for playback. The intent's data URI is the audio to play.
     */
    public static final String ACTION_PLAY = "com.jalnelin.audio.action.PLAY";
    public static final String EXTRA_TITLE = "title";
    /**
     * One id serves both notify and cancel, so each state change replaces the notification and a
     * stop removes it.
     */
    static final int NOTIFICATION_ID = 412;

    private MediaSessionCompat session;
    private MediaNotificationManager notifications;
    private ExoPlayback playback;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "VtnMusicService");
        // Each callback reads playback only when it runs. The field is assigned a few lines below,
        // still inside onCreate.
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override public void onPlay() { playback.play(); }
            @Override public void onPause() { playback.pause(); }
            @Override public void onStop() { playback.stop(); }
            @Override public void onSeekTo(long position) { playback.seekTo(position); }
        });
        setSessionToken(session.getSessionToken());
        notifications = new MediaNotificationManager(this);
        playback = new ExoPlayback();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Requires this action and a data URI. Any other intent, including a null one, goes to the
        // media-button branch.
        if (intent != null && ACTION_PLAY.equals(intent.getAction()) && intent.getData() != null) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            // The URL doubles as the media id. Without EXTRA_TITLE the title falls back to the
            // URI's last path segment, e.g. ".../song.mp3" gives "song.mp3".
            playback.playItem(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, intent.getData().toString())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title != null ? title : intent.getData().getLastPathSegment())
                    .build());
        } else {
            MediaButtonReceiver.handleIntent(session, intent);
        }
        // Because of START_NOT_STICKY, the system does not recreate the service after killing it
        // unless a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return new BrowserRoot(MediaLibraryCache.getRootId(), null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(MediaLibraryCache.getMediaItems());
    }

    @Override
    public void onDestroy() {
        playback.release();
        notifications.onDestroy();
        session.release();
        super.onDestroy();
    }

    ExoPlayer getPlayer() {
        return playback.player;
    }

    /**
     * Always publishes the playback state, with the player's current position at speed 1.
     * Metadata, the active flag and the notification follow only once an item has been played,
     * because before that getCurrentMetadata is null.
     */
    private void publish(int state) {
        long position = playback.player.getCurrentPosition();
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(state, position, 1f)
                .build();
        session.setPlaybackState(playbackState);
        MediaMetadataCompat metadata = playback.getCurrentMetadata();
        if (metadata == null) {
            return;
        }
        session.setMetadata(metadata);
        // The session stays active while playing or paused and becomes inactive once stopped.
        session.setActive(state != PlaybackStateCompat.STATE_STOPPED);
        if (state == PlaybackStateCompat.STATE_STOPPED) {
            notifications.getNotificationManager().cancel(NOTIFICATION_ID);
            return;
        }
        Notification notification = notifications.getNotification(metadata, playbackState, session.getSessionToken());
        notifications.getNotificationManager().notify(NOTIFICATION_ID, notification);
    }

    private class ExoPlayback extends AudioFocusPlayback {
        final ExoPlayer player = new ExoPlayer.Builder(VtnMusicService.this).build();
        private MediaMetadataCompat current;

        ExoPlayback() {
            super(VtnMusicService.this);
        }

        @Override
        public boolean canPlay() {
            // Reports the player's play-when-ready flag, not whether any media is loaded.
            return player.getPlayWhenReady();
        }

        @Override
        protected void onPause() {
            player.pause();
            publish(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        protected void onPlay() {
            player.play();
            publish(PlaybackStateCompat.STATE_PLAYING);
        }

        @Override
        protected void onStop() {
            player.stop();
            publish(PlaybackStateCompat.STATE_STOPPED);
            // Ends the service after the stopped state has been published and the notification
            // cancelled.
            stopSelf();
        }

        @Override
        public void playItem(MediaMetadataCompat metadata) {
            // Stored before play() so that any publish that follows finds this item's metadata.
            current = metadata;
            Logger.info("VtnMusicService", "play " + metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            // The media id is parsed back into a URI, and prepare runs before play starts
            // playback.
            player.setMediaItem(MediaItem.fromUri(Uri.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))));
            player.prepare();
            play();
        }

        @Override
        public void seekTo(long position) {
            player.seekTo(position);
        }

        @Override
        public void setVolume(float volume) {
            player.setVolume(volume);
        }

        @Override
        public MediaMetadataCompat getCurrentMetadata() {
            return current;
        }

        void release() {
            player.release();
        }
    }
}
