/*
 * Coordinates one embedded player: it holds listeners, settings and the current ScenePlayer, and
 * starts playlist loads. loadPlayer fetches through PlaylistLoader and PlaylistLoadCallback, which
 * replaces playerView with a new VideoDirector. loadPlaylistWhenReady does the same for casting
 * through CastPlaylist and CastPlaylistCallback, ending in loadCastMedia. When offline, casting
 * retries on a four-second uiHandler timer and playback retries through an overlay error. The
 * startPlaying, playReady and destroyed flags are read by the callbacks when a playlist arrives,
 * so calls made during a load change the outcome.
 */
package com.jalnelin.player.controls;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import ads.vast.Utils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.jalnelin.ad.VtnAdListener;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.playlist.CastPlaylist;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistLoader;
import com.jalnelin.utils.VtnCastMediaListener;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class PlayerController {

    /**
     * Set, replaced or nulled only by PlaylistLoadCallback here. It is null until the first
     * playlist loads, and most view methods below do nothing, or return 0, empty or false, while
     * it is null.
     */
    ScenePlayer playerView;
    String tag = this.getClass().getSimpleName();
    config.VideoPlayer mediaPlayer;
    Context context;
    PlayerControlsOverlay overlay;
    String appKey;
    /**
     * When true, the next loaded playlist starts playing whatever its own autoplay option says.
     */
    boolean startPlaying = false;
    /**
     * Gates the playlist's own autoplay option. It starts true, is cleared by stopPlayback,
     * suspend and destroy, and is set again by setAutoplay.
     */
    boolean playReady = true;
    private boolean suppressed = false;
    boolean showPipButton = false;
    boolean forceAds = false;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this controller. It is
     * shared by every retry timer, and removeCallbacksAndMessages(null) clears all of them.
     */
    Handler uiHandler = new Handler();
    private VtnUiController uiController;
    private VtnPlayerListener playerListener;
    private VtnAdListener adListener;
    private VtnFullscreenListener fullscreenListener;
    private VtnCastMediaListener castListener;
    private VtnMeta meta;
    /**
     * Once set it is never cleared here. loadPlayer then refuses to load, and a playlist that
     * arrives afterwards is torn down.
     */
    boolean destroyed = false;
    /**
     * The latest cast loader, cancelled before a new one replaces it.
     */
    private CastPlaylist playlistLoader;

    public PlayerController(Context context) {
        this.context = context;
    }

    final void loadCastMedia(Playlist playlist, int startPosition) {
        if (playlist == null) {
            return;
        }
        // Without a cast listener nothing is built or pinged.
        if (castListener == null) {
            return;
        }

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, playlist.getTitle());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, playlist.getDescription());
        mediaMetadata.addImage(new WebImage(Uri.parse(playlist.getPosterUrl())));

        // Stream duration is getDuration times 1000, e.g. 90 becomes 90000.
        MediaInfo mediaInfo = new MediaInfo.Builder(playlist.getMediaUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(playlist.getMimeType())
                .setContentUrl(playlist.getMediaUrl())
                .setMetadata(mediaMetadata)
                .setStreamDuration(playlist.getDuration() * 1000)
                .build();

        // A negative startPosition is passed as 0.
        boolean isCastReady = castListener.onVtnCastMediaReady(mediaInfo,
                Math.max(0, startPosition));
        // These pings are sent only when the listener reports ready. They go straight through
        // Utils.pingAll, not EventTracker, so nothing limits them to one send.
        if (isCastReady) {
            Utils.pingAll(playlist.getTrackingUrls("userinfogif"));
            Utils.pingAll(playlist.getTrackingUrlSet().getStart());
        }
    }

    private boolean isSuppressed() {
        return suppressed;
    }

    final void loadPlaylistWhenReady(final String key, final VtnMeta meta) {
        // Meta resolution: the argument, else the controller's meta, else a fresh VtnMeta. The
        // callback and the retry get the original argument, so the fallback is resolved again on
        // each attempt.
        final VtnMeta pendingMeta = (meta == null) ? (this.meta != null ? this.meta : new VtnMeta()) : meta;
        if (Utils.isNetworkAvailable(context)) {
            // This writes appKey into the resolved object, which may be the controller's own meta.
            pendingMeta.meta("appKey", appKey);
            if (playlistLoader != null) playlistLoader.cancel();
            playlistLoader = new CastPlaylist(this.context,
                    key,
                    pendingMeta,
                    new CastPlaylistCallback(this, key, meta));
        } else {
            // Offline: pending tasks are cleared and the check repeats every 4000 ms until the
            // network is back or stopAndClear clears uiHandler.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadPlaylistWhenReady(key, meta);
                        }
                    }, 1000 * 4);
        }
    }

    final void loadPlayer(final String key, VtnMeta meta) {
        if (destroyed) {
            Logger.info("PLAYER VIEW ALREADY DESTROYED. THUS SKIPPING PLAYER LOADING.");
            return;
        }
        final VtnMeta pendingMeta = (meta == null) ? (this.meta != null ? this.meta : new VtnMeta()) : meta;
        if (Utils.isNetworkAvailable(context)) {
            // Online: the error and progress are reset and the loader is shown before the fetch.
            // The callback keeps pendingMeta, so retries reuse the meta that already holds appKey.
            overlay.clearError();
            overlay.resetProgress();
            overlay.toggleLoader(true, "vpl", mediaPlayer);
            overlay.setLogoVisible(true);
            pendingMeta.meta("appKey", appKey);
            new PlaylistLoader(this.context,
                    key,
                    pendingMeta,
                    new PlaylistLoadCallback(this, key, pendingMeta));
        } else {
            // Offline: isBlocking reloads as soon as it is queried while the network is back, and
            // reports blocking while it is not. onTouch reloads on finger lift and never consumes
            // the event. Both paths re-enter loadPlayer, which checks destroyed again.
            overlay.showRetryableError(new TouchInterceptor() {
                @Override
                public boolean isBlocking() {
                    boolean isNetworkAvailable = Utils.isNetworkAvailable(context);
                    if (isNetworkAvailable) {
                        loadPlayer(key, pendingMeta);
                    }
                    return !isNetworkAvailable;
                }

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && Utils.isNetworkAvailable(context)) {
                        loadPlayer(key, pendingMeta);
                    }
                    return false;
                }
            });
        }
    }

    public void setMediaPlayer(config.VideoPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setPlayerListener(VtnPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setOverlay(PlayerControlsOverlay overlay) {
        this.overlay = overlay;
    }

    public void setCastListener(VtnCastMediaListener castListener) {
        this.castListener = castListener;
    }

    public void setFullscreenListener(VtnFullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public void setMeta(VtnMeta meta) {
        this.meta = meta;
    }

    public void setUiController(VtnUiController uiController) {
        this.uiController = uiController;
    }

    public void playVideoKey(String key) {
        VtnMeta pendingMeta = (this.meta != null ? this.meta : new VtnMeta());
        // When a meta was set, that same object is tagged, so the tag carries into later loads
        // until playCast or another call overwrites it.
        pendingMeta.meta("app_player_type", "VIDEOKEY");
        loadPlayer(key, pendingMeta);
    }

    public void setSuppressed(boolean suppress) {
        this.suppressed = suppress;
    }

    public void destroy() {
        // destroyed is set first so a playlist callback still in flight tears down instead of
        // building a view. stopAndClear also drops pending retries.
        destroyed = true;
        startPlaying = false;
        playReady = false;
        stopAndClear();
        if (playerView != null) {
            playerView.destroy();
        }
    }

    public void moveBy(int seconds) {
        if (playerView != null) {
            playerView.seekBySeconds(seconds);
        }
    }

    public void setUiFullscreen(boolean isFullscreen) {
        if (playerView != null) {
            playerView.setUiFullscreen(isFullscreen);
        }
    }

    public void seekTo(int position) {
        if (playerView != null) {
            playerView.seekTo(position);
        }
    }

    public void setShowPipButton(boolean showPipButton) {
        this.showPipButton = showPipButton;
    }

    public int getContentWatchTime() {
        return playerView != null ? playerView.getContentWatchTime() : 0;
    }

    public void playCast(final String key) {
        VtnMeta pendingMeta = (this.meta != null ? this.meta : new VtnMeta());
        pendingMeta.meta("app_player_type", "CAST");
        loadPlaylistWhenReady(key, pendingMeta);
    }

    public void stopPlayback(boolean releaseResources) {
        // Clearing both flags stops a playlist that arrives later from starting on its own.
        startPlaying = false;
        playReady = false;
        if (playerView != null) {
            playerView.pauseInternal(releaseResources, false);
        }
    }

    public int getCurrentPosition() {
        return playerView != null ? playerView.getCurrentPosition() : 0;
    }

    public void setPipIconVisible(boolean visible) {
        if (playerView != null) {
            playerView.setPipIconVisible(visible);
        }
    }

    public int getDuration() {
        return playerView != null ? playerView.getDuration() : 0;
    }

    public void setForceAds(boolean force) {
        this.forceAds = force;
    }

    public List<String> getSubtitleNames() {
        return playerView != null ? playerView.getSubtitleNames() : new ArrayList<String>();
    }

    public void setAppKey(String apiKey) {
        this.appKey = apiKey;
        // only report whether a key is present, never the key itself
        Logger.info(tag, "APP_KEY: " + (this.appKey != null ? "[set]" : "null"));
        // Reads a string resource, so the context passed to the constructor must not be null.
        Logger.info(tag, "JALNELIN SDK CODE NAME: " + context.getString(R.string.jalnelin_sdk_version_code));
    }

    public void setAutoplay(boolean autoplay) {
        this.startPlaying = autoplay;
        // playReady is restored here, so a later playlist's own autoplay option can start playback
        // again.
        this.playReady = true;
        if (playerView != null) {
            playerView.playScene(autoplay, false);
        }
    }

    public VtnAdListener getAdListener() {
        // The listener getters create a no-op instance on first use, so VideoDirector never gets a
        // null listener. A setter called later replaces that instance.
        if (adListener == null) {
            adListener = new NoOpAdListener();
        }
        return adListener;
    }

    public void setAdControlsVisible(boolean visible) {
        if (playerView != null) {
            playerView.setAdControlsVisible(visible);
        }
    }

    public VtnFullscreenListener getFullscreenListener() {
        if (fullscreenListener == null) {
            fullscreenListener = new NoOpFullscreenListener();
        }
        return fullscreenListener;
    }

    protected VtnPlayerListener getPlayerListener() {
        if (playerListener == null) {
            playerListener = new NoOpPlayerListener();
        }
        return playerListener;
    }

    public VtnUiController getUiController() {
        if (uiController == null) {
            uiController = new NoOpUiController();
        }
        return uiController;
    }

    public boolean isLiveStream() {
        return playerView != null ? playerView.isLiveStream() : false;
    }

    public boolean isActive() {
        return playerView != null ? playerView.isPlayingNow() : false;
    }

    public void suspend() {
        // The cast receiver is unregistered only for a VideoDirector. resume registers it again
        // but does not restore startPlaying or playReady.
        startPlaying = false;
        playReady = false;
        if (playerView != null && playerView instanceof VideoDirector) {
            ((VideoDirector) playerView).unregisterCastReceiver();
        }
    }

    public void resume() {
        if (playerView != null && playerView instanceof VideoDirector) {
            ((VideoDirector) playerView).registerCastReceiver();
        }
    }

    public void closeSettingsMenu() {
        if (playerView != null) {
            playerView.closeSettingsMenu();
        }
    }

    public void applySuppression() {
        // setSuppressed only stores the flag, and it reaches a view only here.
        // PlaylistLoadCallback calls this after each new view is built.
        if (playerView != null) {
            playerView.loadAutoPlayPreference(isSuppressed());
        }
    }

    public void applyResizeMode() {
        if (playerView != null) {
            playerView.applyResizeMode();
        }
    }

    public void stopAndClear() {
        if (playerView != null) {
            // The view is paused without releasing resources and told it is destroyed, but this
            // reference is kept. Clearing uiHandler also cancels any cast or network retry.
            playerView.pauseInternal(false, false);
            playerView.onViewDestroyed();
        }
        uiHandler.removeCallbacksAndMessages(null);
    }
}
