/*
 * Wraps one Media3 ExoPlayer that plays a single HLS URL inside a PlayerView, and offers
 * MediaPlayer-style listeners, positions in seconds, and dialogs for choosing subtitles and
 * bitrate. The constructor builds the player and posts a delayed populatePlayer. That step sets
 * the media item, subtitle configuration and listeners, then calls prepare. The Player.Listener
 * sends state changes, errors, timeline, track and cue events back into this class. Failures
 * release the player and set needsReinit, after which preparePlayer, reconnectPlayer and the live
 * buffering watchdog rebuild it on delays posted through Handlers. Those callbacks run on the
 * thread that built the object, and destroy clears them.
 */
package player;

import config.PlaylistItemSource;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.DefaultTrackNameProvider;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TrackNameProvider;

import com.google.common.collect.Lists;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.playlist.SeekThumbnailInfo;
import com.jalnelin.player.playlist.SubtitleTrack;
import com.jalnelin.player.playlist.StreamInfo;
import com.jalnelin.player.controls.AdEventListener;

import fetch.InternetFetcher;

import logging.Logger;

import norsalio.BandwidthEstimator;
import norsalio.PlayerDialogs;

import retry.PlayerRetryPolicy;

import app.ads.AdMarker;
import app.viewstats.ViewStatsApi;

import app.serverconfig.ServerConfig;

import socket.ChunkQueue;

import thumbnails.ThumbnailLoader;

import tracking.PlayerEventTracker;

import ads.vast.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class VtnExoPlayer {

    private static final String TAG = "EXO_PLAYER";
    // Activity/Fragment context
    private final Context context;
    /**
     * View that receives each player built in setupPlayer; populatePlayer hides its own subtitle
     * view, and setResizeMode works on it.
     */
    private final PlayerView playerView;

    /**
     * Converts between the player's milliseconds and the seconds this class exposes; integer
     * division turns 12345 ms into 12 s.
     */
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Used for every MediaItem; populatePlayer sets the HLS MIME type explicitly, so the URL's
     * extension does not pick the format.
     */
    private final String url;
    private int startPosMs = 0, durationMs = 0;
    /**
     * Holds the 20 s live buffering watchdog from checkForLiveStreamBuffering; each new check
     * replaces the pending one.
     */
    private final Handler bufferHandler = new Handler();
    private final Handler mHandler = new Handler();
    /**
     * Carries the delayed initPlayer and populatePlayer steps; the 1 s network check in
     * handlePlayerError also posts here and first clears it, which cancels any pending init.
     */
    private final Handler initHandler = new Handler();
    /**
     * Holds the 5 s reconnect loop; pausePlayback, stop and destroy clear it.
     */
    private final Handler reconnectHandler = new Handler();
    private final Handler cleanHandler = new Handler();
    /**
     * Debounces seekTo by 500 ms.
     */
    private final Handler spareHandler = new Handler();
    private final Handler lpRetryHandler = new Handler();
    /**
     * Set when a player is released or a watchdog forces a rebuild; only populatePlayer clears it,
     * so it stays true until fresh media is prepared, and that is what ends the reconnect loop.
     */
    private boolean needsReinit = false;

    /**
     * Requested play state, applied as playWhenReady on every populate; it also gates the
     * reconnect loop and the keep-screen-on flag, and during a live retry isPlaying reports it in
     * place of the player's state.
     */
    private boolean autoPlay = false;
    /**
     * Makes the prepared listener fire once per populatePlayer: set to true there and cleared at
     * the first STATE_READY after it.
     */
    private boolean awaitingPrepared = true;
    /**
     * Last state seen by handlePlaybackState; -99999 here and -9999 in the watchdog match no
     * Player.STATE_* value, so getStateName reports them as invalid.
     */
    private int currentPlaybackState = -99999;
    private long lastMemoryUpdate;
    /**
     * Seconds from the latest seekTo; getCurrentSeconds returns it while isSeekInProgress, so
     * callers see the target before the debounced seek runs.
     */
    private int targetSeekPosSeconds, lastKnownPos = 0;
    private boolean isSeekInProgress = false;
    private final ViewStatsApi reporter;
    /**
     * Embedded text tracks found in the stream, rebuilt on every tracks change and offered next to
     * playlist subtitles when useEmbeddedSubtitles is set.
     */
    private ArrayList<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private boolean useEmbeddedSubtitles = false;
    /**
     * Current subtitle language code; null until selectSubtitleFile defaults it to the device
     * language, and NONE in any letter case turns subtitles off.
     */
    private String _langCode;
    private ChunkQueue subtitleState;
    /**
     * URL of the sideloaded subtitle file in the media item last built by populatePlayer, or null;
     * a subtitle choice that maps to this same file skips the reload.
     */
    private String lastSubtitle;
    /**
     * When true, onCues sends empty text to captionSink in place of cue text.
     */
    private boolean mSubtitleHiddenMode = false;
    /**
     * Set once requestStream passes all its checks, so the view-stats session starts only once per
     * instance.
     */
    private boolean mPlayStreamRequested = false;
    /**
     * True from a watchdog restart of a live stream until the next STATE_READY; while set, live
     * position, duration and isPlaying report placeholder values although the player may be
     * released.
     */
    private boolean retryState = false;
    private boolean errDialogShowing = false;
    private VtnPlayerListener vtnListener;
    private final PlaylistItemSource playlistConfig;
    private String subtitleUrl;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Receives cue text in place of the PlayerView's subtitle view, which populatePlayer hides.
     */
    private AdEventListener captionSink;
    private DefaultTrackSelector defaultTrackSelector;
    private Player.Listener mPlayerListener;
    private AnalyticsListener mAnalyticsListener;
    private ExoPlayer mPlayer;
    private DefaultHttpDataSource.Factory dataSourceFactory;
    private TrackNameProvider trackNameProvider;
    /**
     * Multivariant playlist of the last HLS timeline; until it is set, selectBitrate returns early
     * and a subtitle change does not reload the stream.
     */
    private HlsMultivariantPlaylist hlsMasterPlaylist;
    /**
     * Last value chosen in the bitrate dialog and handed back to it as the current choice.
     */
    private int selectedBitrate = 0;
    /**
     * Second at which the next populatePlayer starts; populatePlayer consumes it and resets it to
     * 0.
     */
    private int initialStartPosSeconds = 0;
    /**
     * Written on the background thread in loadConfig and read by prepareSeekPreview.
     */
    private SeekThumbnailInfo seekThumbnailInfo;

    /**
     * Only the SurfaceView's context is used. The player exists when the constructor returns, but
     * the media item is set and prepared by a runnable posted 500 ms later on the same thread.
     * Listeners set right after construction, in the same turn on that thread, are therefore in
     * place before the first player events.
     */
    public VtnExoPlayer(SurfaceView view, String hlsAddress, PlaylistItemSource data, PlayerView exoPlayerView, int startPos) {
        url = hlsAddress;
        initialStartPosSeconds = startPos;
        lastKnownPos = 0;
        playlistConfig = data;
        context = view.getContext();
        PlayerEventTracker.trackPlaylistLoaded(context);
        playerView = exoPlayerView;
        reporter = new ViewStatsApi(context);
        retryState = false;
        // reporter and useEmbeddedSubtitles must be set before setupPlayer, which resets the reporter
        // and schedules populatePlayer.
        useEmbeddedSubtitles = data.canUseEmbeddedSubtitle();
        setupPlayer();
        // Runs on its own thread because loadConfig opens a network stream, which Android does not
        // allow on the main thread.
        prepareSeekThumbnails();
    }

    /**
     * Throttled verbose log of duration, position and buffered position in seconds.
     * lastMemoryUpdate holds the earliest time for the next log, so calls within 1000 ms of a
     * logged one print nothing; getCurrentSeconds calls this on every query.
     */
    private void updatePlayBackInfo() {
        if (mPlayer != null) {
            if (lastMemoryUpdate < System.currentTimeMillis()) {
                lastMemoryUpdate = System.currentTimeMillis() + 1000;
                // getDuration is negative while the duration is unknown; clamping makes that log
                // as 0.
                long maxDuration = Math.max(0, mPlayer.getDuration());
                String duration = String.valueOf(maxDuration / 1000);
                long currPosition = mPlayer.getCurrentPosition();
                String currentPosition = String.valueOf(currPosition / 1000);
                long buffer = mPlayer.getBufferedPosition();
                String bufferedPosition = String.valueOf(buffer / 1000);
                Logger.verbose("BUFFER: d: " + duration + ", c: " + currentPosition + ", b: " + bufferedPosition);
            }
        }

    }

    /**
     * Keeps the window's screen on while autoPlay is set and clears the flag otherwise; with a
     * context that is not an Activity nothing changes, and a NullPointerException from the window
     * lookup is swallowed.
     */
    private void updateScreenWakeLock() {
        try {

            if (autoPlay) {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

            } else {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

            }
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Shared path behind start: records the play request, makes sure a player exists or a rebuild
     * is scheduled, then applies playWhenReady at once. preparePlayer builds a missing player
     * synchronously, so mPlayer is normally set here, while the media item may still be pending on
     * initHandler; populatePlayer applies autoPlay again when it runs.
     */
    private void playVideo(boolean _playStatus) {
        autoPlay = _playStatus;
        preparePlayer();
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(autoPlay);
            sendConvivaStartEvent();
            int playerPosition = getCurrentSeconds();
            if (playerPosition > 0) {
                clearSeekValue();
            }
        }
        updateScreenWakeLock();
    }

    /**
     * Pausing also cancels the pending reconnect, and with autoPlay false any later
     * reconnectPlayer call stops at its entry check.
     */
    public void pausePlayback() {
        Logger.debug(TAG, "pause");
        autoPlay = false;
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
        reconnectHandler.removeCallbacksAndMessages(null);
        updateScreenWakeLock();
        if (getCurrentSeconds() > 0) {
            clearSeekValue();
        }
    }

    /**
     * Opens the combined subtitle and quality dialog, or the bitrate dialog alone when no subtitle
     * is available.
     */
    public void openTrackSelection() {
        showSubtitleDialog();
    }

    public void closeSelectionDialog() {
        PlayerDialogs.dismissAll();
    }

    public void notifyPipMode() {
        if (vtnListener != null) {
            vtnListener.onVtnVideo_PlayerOnPipMode();
        }
    }

    public void start() {
        Logger.debug(TAG, "start");
        playVideo(true);
    }

    /**
     * Frees the ExoPlayer and marks it for rebuild; the subtitle queue is cleared before release,
     * and needsReinit becomes true only when a player existed. With no player it only resets the
     * reporter.
     */
    private void releasePlayer() {
        Logger.debug(TAG, "releasePlayer");
        if (mPlayer != null) {
            if (subtitleState != null) {
                subtitleState.clear();
            }
            mPlayer.setPlayWhenReady(autoPlay);
            mPlayer.release();
            mPlayer = null;
            needsReinit = true;
        }
        if (reporter != null) {
            reporter.reset();
        }
    }

    /**
     * autoPlay is cleared before the release, so a buffering watchdog that fires later still
     * reaches reconnectPlayer but stops at its autoPlay check.
     */
    public void stop() {
        Logger.debug(TAG, "stop");
        autoPlay = false;
        releasePlayer();
        reconnectHandler.removeCallbacksAndMessages(null);
        if (mPlayStreamRequested) {
            if (reporter != null) {
                reporter.reset();
            }
        }
        updateScreenWakeLock();
    }

    /**
     * Stops playback, then drops every pending callback on all seven Handlers, so no delayed init,
     * reconnect, seek or watchdog runs afterwards.
     */
    public void destroy() {
        stop();
        bufferHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        initHandler.removeCallbacksAndMessages(null);
        reconnectHandler.removeCallbacksAndMessages(null);
        cleanHandler.removeCallbacksAndMessages(null);
        spareHandler.removeCallbacksAndMessages(null);
        lpRetryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called with a null MediaPlayer when the player reaches STATE_ENDED.
     */
    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * One-shot: notifyErrorListener clears this after calling it.
     */
    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Called with null at the first STATE_READY after each populatePlayer.
     */
    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setVtnListener(VtnPlayerListener listener) {
        vtnListener = listener;
    }

    public void setCaptionSink(AdEventListener sink) {
        captionSink = sink;
    }

    public void setPlayInBackground(boolean play) {
        Logger.info(TAG, "playInBg: " + play);
    }

    /**
     * True only for HLS playlist items; setupPlayer also needs a live item and a positive offset
     * before applying the offset.
     */
    public boolean canUseLiveStreamOffset() {
        if (playlistConfig != null) {
            return playlistConfig.isHls();
        }
        return false;
    }

    /**
     * Common error path: the player is released first, then the outcome depends on connectivity.
     * When online, the error goes to the error listener, after a 1 s ping check on devices where
     * the hardware boolean resource read here is true. When offline, the 5 s reconnect loop
     * starts, which runs only while autoPlay is true.
     */
    private void handlePlayerError() {
        needsReinit = true;
        releasePlayer();
        if (Utils.isNetworkAvailable(context)) {
            if (context.getResources().getBoolean(R.bool.vtn_hardware_fire_tv_device)) {
                checkFireTvNetworkState();
            } else {
                Logger.info(TAG, "VALID onError STATE");
                notifyErrorListener();
            }
        } else {
            Logger.info(TAG, "INVALID onError: Internet not available. Reconnecting player");
            reconnectPlayer();
        }
    }

    /**
     * Sets the current player's volume to 0 or 1; a rebuilt player starts at the library default
     * of full volume, so mute does not carry over a rebuild.
     */
    public void setMuted(boolean mute) {
        if (mPlayer != null) {
            mPlayer.setVolume(mute ? 0f : 1f);
        }
    }

    /**
     * Like mute, the repeat mode belongs to the current player; a rebuilt player starts with
     * repeat off.
     */
    public void setLooping(boolean loop) {
        if (mPlayer != null) {
            mPlayer.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    /**
     * Debounces seeks by 500 ms. Each call updates the target and posts a runnable; the first
     * runnable to fire removes the others and seeks to the latest target. Example: seekTo(10) at 0
     * ms and seekTo(20) at 300 ms give a single seek to 20 s at 500 ms. pos is in seconds.
     */
    public void seekTo(int pos) {
        targetSeekPosSeconds = pos;
        isSeekInProgress = true;
        spareHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                spareHandler.removeCallbacksAndMessages(null);
                isSeekInProgress = false;
                seekLive(targetSeekPosSeconds);
            }
        }, 500);
        prepareSeekPreview((long) (pos * MILLIS_PER_SECOND));
    }

    /**
     * resizeMode must not be null, because switching on a null String throws NullPointerException.
     * Matching is case-sensitive.
     */
    public void setResizeMode(String resizeMode) {
        Logger.info("Player ResizeMode: " + resizeMode);
        if (playerView != null) {
            // Names become codes 0 to 4, with -1 for an unknown name; codes 4 and -1 both reach
            // the default branch of the second switch.
            int resizeInt = -1;
            switch (resizeMode) {
                case "RESIZE_MODE_FIXED_HEIGHT":
                    resizeInt = 2;
                    break;
                case "RESIZE_MODE_FIXED_WIDTH":
                    resizeInt = 1;
                    break;
                case "RESIZE_MODE_FILL":
                    resizeInt = 3;
                    break;
                case "RESIZE_MODE_ZOOM":
                    resizeInt = 0;
                    break;
                case "RESIZE_MODE_FIT":
                    resizeInt = 4;
                    break;
                default:
                    break;
            }

            // map the option code to the view's resize mode; anything else falls back to fit
            switch (resizeInt) {

                case 0:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    break;

                case 1:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    break;

                case 2:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    break;

                case 3:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;

                default:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
            }
        }

    }

    /**
     * Buffered position in whole seconds, never below the current second; for example, current 30
     * s and buffered 28500 ms give 30. It runs getCurrentSeconds with its side effects, and
     * returns 0 without a player.
     */
    public int getBufferedPosition() {
        int position = 0;
        if (mPlayer != null) {
            position = (int) Math.max((long) getCurrentSeconds(), mPlayer.getBufferedPosition() / MILLIS_PER_SECOND);
        }
        return position;
    }

    /**
     * Whole seconds from the player position, with overrides checked in order. A live item in
     * retry with no position reports 1, a pending debounced seek reports its target, and otherwise
     * the value is clamped at 0. Each call also refreshes lastKnownPos while READY and may log
     * through updatePlayBackInfo.
     */
    public int getCurrentSeconds() {
        updatePlayBackInfo();
        int currentSeconds = 0;
        if (mPlayer != null) {
            long currentPos = mPlayer.getCurrentPosition();
            currentSeconds = (int) (currentPos / MILLIS_PER_SECOND);
        }

        if (currentSeconds > 0) {
            if (currentPlaybackState == Player.STATE_READY) {
                lastKnownPos = currentSeconds;
            }
        }

        if (currentSeconds <= 0 && retryState) {
            if (playlistConfig != null && playlistConfig.isLive()) {
                return 1;
            }
        }

        if (isSeekInProgress) {
            return targetSeekPosSeconds;
        } else {
            if (currentPlaybackState == Player.STATE_READY && isPlaying()) {
                return mPlayer != null ? Math.max(0, Math.abs(currentSeconds)) : 0;
            }
            return Math.max(0, currentSeconds);
        }
    }

    /**
     * Duration in whole seconds, never below the current position: a live window of 120 s with the
     * position read as 125 gives 125. An unknown duration reads as 0 and returns 0. The exception
     * is a live item in retry, which reports 2, one above the placeholder position 1 from
     * getCurrentSeconds.
     */
    public int getDurationSeconds() {
        // Read first because it sets the floor for the result; during a pending seek it is the
        // seek target.
        int currentPosition = getCurrentSeconds();
        int durationSeconds = 0;
        if (mPlayer != null) {
            long duration = Math.max(0, mPlayer.getDuration());
            durationSeconds = (int) (duration / MILLIS_PER_SECOND);
        }

        if (durationSeconds <= 0 && retryState) {
            if (playlistConfig != null && playlistConfig.isLive()) {
                return 2;
            }
        }

        if (durationSeconds <= 0) return 0;
        return Math.max(durationSeconds, currentPosition);
    }

    public int getLiveOffsetMs() {
        if (playlistConfig != null) {
            int offsetSeconds = playlistConfig.getLivestreamOffsetSeconds();
            // The seconds are multiplied by 1000. For example, 30 becomes 30000.
            return offsetSeconds * 1000;
        }
        return 0;
    }

    /**
     * STATE_IDLE has no case, so it is reported as invalid too.
     */
    private String getStateName(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "STATE_BUFFERING";
            case Player.STATE_READY:
                return "STATE_READY";
            case Player.STATE_ENDED:
                return "STATE_ENDED";
            default:
                return "Invalid Event type";
        }
    }

    /**
     * For a live item in retry the player may be released, so the requested autoPlay is reported.
     * Otherwise both the play request and the player's own playing flag must be true, so buffering
     * with playWhenReady set reports false.
     */
    public boolean isPlaying() {
        if (retryState && playlistConfig != null) {
            if (playlistConfig.isLive()) {
                return autoPlay;
            }
        }
        return mPlayer != null && mPlayer.getPlayWhenReady() && mPlayer.isPlaying();
    }

    /**
     * Same test without the retry override, so it reports false during a live retry with no
     * player.
     */
    public boolean isActivelyPlaying() {
        return mPlayer != null && mPlayer.getPlayWhenReady() && mPlayer.isPlaying();
    }

    //********************* Subtitle Utils
    private String getCurrentSubtitleLabelAsync(String lang) {
        if (lang == null) return null;

        if (playlistConfig != null) {
            List<SubtitleTrack> subtitles = playlistConfig.getItems();
            if (subtitles != null) {
                for (SubtitleTrack subtitle : subtitles) {
                    if (lang.equalsIgnoreCase(subtitle.getCode())) {
                        lang = subtitle.getLanguage();
                        break;
                    }
                }
            }
        }
        return lang;
    }

    private void prepareSeekPreview(long position) {
        SeekThumbnailInfo prevSource = seekThumbnailInfo;
        if (prevSource == null) return;
        String thumbnailUrl = prevSource.getImageSprite();
        if (thumbnailUrl == null) return;

        if (context != null) {
            context.getResources().getInteger(R.integer.vtn_player_seek_preview_interval_int);
        }
    }

    /**
     * For HLS manifests, passes the media playlist's sequence number to AdMarker and keeps the
     * multivariant playlist. It then notifies vtnListener and logs each variant's bitrate and
     * size. Null or other manifests are ignored.
     */
    private void onTimelineUpdated(Timeline timeline, @Player.TimelineChangeReason int reason) {
        if (mPlayer != null) {
            Object manifest = mPlayer.getCurrentManifest();
            if (manifest != null && manifest instanceof HlsManifest) {
                HlsManifest hlsManifest = (HlsManifest) manifest;
                // Live ad markers list the media sequence numbers their break covers.
                AdMarker.setMediaSequenceNumber((int) hlsManifest.mediaPlaylist.mediaSequence);
                HlsMultivariantPlaylist masterPlaylist = hlsManifest.multivariantPlaylist;
                if (masterPlaylist != null) {
                    List<HlsMultivariantPlaylist.Variant> variantList = masterPlaylist.variants;
                    if (variantList != null) {
                        // Stored only when the variant list is present, so selectBitrate receives
                        // a playlist that has variants.
                        hlsMasterPlaylist = masterPlaylist;
                        if (vtnListener != null) {
                            vtnListener.onVtnVideo_onTimelineChanged(masterPlaylist);
                        }
                        for (HlsMultivariantPlaylist.Variant variant : variantList) {
                            String variantStr = "Variant";
                            if (variant.format != null) {
                                variantStr = "Variant | bitrate: " + variant.format.bitrate;
                                variantStr = variantStr + " \t| wxh: " + variant.format.width;
                                variantStr = variantStr + "x" + variant.format.height;
                            }
                            Logger.info(variantStr);
                        }
                    }
                }
            }
        }
    }

    // ******** TRACK UTILS
    private void collectEmbeddedSubtitles(Tracks tracks) {
        try {
            subtitleTracks.clear();
            List<String> subTracks = getSubtitleLanguages();
            Logger.info("EXO_PLAYER", "Tracks [");
            for (Tracks.Group trackInGroup : tracks.getGroups()) {
                int trackType = trackInGroup.getType();
                boolean trackInGroupIsSelected = trackInGroup.isSelected();
                boolean trackInGroupIsSupported = trackInGroup.isSupported();
                Logger.info("EXO_PLAYER", "  trackType:" + trackType + ", ");
                Logger.info("EXO_PLAYER", "  trackInGroupIsSelected:" + trackInGroupIsSelected + ", ");
                Logger.info("EXO_PLAYER", "  trackInGroupIsSupported:" + trackInGroupIsSupported + ", ");

                for (int trackIndex = 0; trackIndex < trackInGroup.length; trackIndex++) {

                    boolean isTrackSupported = trackInGroup.isTrackSupported(trackIndex);
                    boolean isTrackSelected = trackInGroup.isTrackSelected(trackIndex);
                    Format trackFormat = trackInGroup.getTrackFormat(trackIndex);

                    Logger.info("EXO_PLAYER", "  Render: " + trackIndex + " [");
                    Logger.info("EXO_PLAYER", "  trackNameProvider:" + (trackNameProvider.getTrackName(trackFormat)) + ", ");
                    Logger.info("EXO_PLAYER", "  isTrackSupported:" + isTrackSupported + ", ");
                    Logger.info("EXO_PLAYER", "  isTrackSelected:" + isTrackSelected + ", ");

                    Logger.info("EXO_PLAYER", "  trackFormat [");
                    Logger.info("EXO_PLAYER", "  id: " + (trackFormat.id) + ", ");
                    Logger.info("EXO_PLAYER", "  bitrate: " + (trackFormat.bitrate) + ", ");
                    Logger.info("EXO_PLAYER", "  codecs: " + (trackFormat.codecs) + ", ");
                    Logger.info("EXO_PLAYER", "  language: " + (trackFormat.language) + ", ");
                    Logger.info("EXO_PLAYER", "  ]");

                    if (trackType == C.TRACK_TYPE_TEXT) {
                        Logger.info("EXO_PLAYER", "  trackType: TEXT");

                        String trackStr = trackNameProvider.getTrackName(trackFormat);
                        String lang = trackFormat.language;

                        SubtitleTrack subtitleTrack = new SubtitleTrack();
                        subtitleTrack.language = lang;
                        subtitleTrack.name = trackStr;

                        boolean isValid = !trackStr.equalsIgnoreCase("Unknown");
                        if (lang == null) isValid = false;
                        // skip tracks already offered by the playlist
                        if (isValid && (subTracks.size() <= 0 || !subTracks.contains(trackStr))) {
                            subtitleTracks.add(subtitleTrack);
                        }
                    }
                }
            }
        } catch (NullPointerException ignore) {
            // incomplete track data is ignored
        }
    }

    /**
     * Builds one verbose log line from whichever of the event time, load info, media load data and
     * extra text are non-null. Each present field adds a ", key: value" segment, so the text after
     * the name starts with a comma.
     */
    private void logAnalyticsEvent(String name, AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, String extra) {
        String eventStr = "";
        if (eventTime != null) {
            eventStr += ", cpid: " + eventTime.currentMediaPeriodId;
            eventStr += ", cpos: " + eventTime.currentPlaybackPositionMs;
            eventStr += ", widx: " + eventTime.windowIndex;
        }

        if (loadEventInfo != null) {
            eventStr += ", bl: " + loadEventInfo.bytesLoaded;
            eventStr += ", tid: " + loadEventInfo.loadTaskId;
            eventStr += ", lms: " + loadEventInfo.loadDurationMs;
            eventStr += ", uri: " + loadEventInfo.uri;

            if (loadEventInfo.dataSpec != null) {
                eventStr += ", hm: " + loadEventInfo.dataSpec.httpMethod;
                eventStr += ", len: " + loadEventInfo.dataSpec.length;
                eventStr += ", duri: " + loadEventInfo.dataSpec.uri;
            }
        }

        if (mediaLoadData != null) {
            eventStr += ", ms: " + mediaLoadData.mediaStartTimeMs;
            eventStr += ", me: " + mediaLoadData.mediaEndTimeMs;

            if (mediaLoadData.trackFormat != null) {
                eventStr += ", me: " + mediaLoadData.trackFormat.bitrate;
            }
        }

        if (extra != null) {
            eventStr += ", " + extra;
        }

        Logger.verbose("EXO_ANALYTICS", name + ": " + eventStr);
    }

    /**
     * Called on every BUFFERING and READY state, so requestStream is retried until one call passes
     * its checks and sets mPlayStreamRequested.
     */
    private void sendRiteStreamEvent() {
        if (!mPlayStreamRequested) {
            requestStream();
        }
    }

    /**
     * Starts the view-stats session only when the item has stream info and a non-empty client id,
     * API token and video id. A missing value returns without setting the flag, so a later state
     * change tries again. After setting credentials and loading the video, it sends an activity
     * event and an immediate progress report.
     */
    private void requestStream() {
        if (playlistConfig == null) return;
        if (!playlistConfig.hasStreamInfo()) return;
        StreamInfo streamInfo = playlistConfig.getStreamInfo();
        if (streamInfo == null) return;
        Logger.info(TAG, "ALL RITE STREAM: " + streamInfo.toString());
        String clientId = streamInfo.getClientId();
        String apiToken = streamInfo.getApiToken();
        String movieId = streamInfo.getVideoId();
        if (!isPlaylistReady()) return;
        if (Utils.isNullOrEmpty(clientId)) return;
        if (Utils.isNullOrEmpty(apiToken)) return;
        if (Utils.isNullOrEmpty(movieId)) return;
        mPlayStreamRequested = true;
        reporter.setCredentials(clientId, apiToken);
        reporter.loadVideo(movieId);
        reporter.sendActivity();
        reportPlaybackState();
    }

    /**
     * Records the new state before anything else, so the position, duration and report at the end
     * see it. BUFFERING arms the live watchdog and tries to start the stats session. ENDED fires
     * the completion listener. READY ends any retry, fires the prepared listener once per populate
     * and also tries the stats session. Every state is then logged and reported.
     */
    private void handlePlaybackState(int state) {
        String stateName = "onPlayerStateChanged: " + autoPlay + "," + state + "=";
        currentPlaybackState = state;
        if (state == Player.STATE_BUFFERING) {
            stateName += "BUFFERING";
            Logger.warn("DEBUG: STATE_BUFFERING");
            checkForLiveStreamBuffering();
            sendRiteStreamEvent();
        } else if (state == Player.STATE_ENDED) {
            stateName += "ENDED";
            if (completionListener != null) {
                completionListener.onCompletion(null);
            }
        } else if (state == Player.STATE_READY) {
            stateName += "READY";
            retryState = false;
            if (awaitingPrepared) {
                awaitingPrepared = false;
                if (preparedListener != null) {
                    preparedListener.onPrepared(null);
                }
            }
            sendRiteStreamEvent();
        } else if (state == Player.STATE_IDLE) {
            stateName += "IDLE";
        } else {
            stateName += "UNKNOWN";
        }

        Logger.info(TAG, stateName);

        updatePlayBackInfo();
        reportPlaybackState();
    }

    /**
     * Error path from the player listener. Falling behind the live window is recovered in place by
     * seeking to the default position and preparing again, and returns after tracking without a
     * release. Other errors are tracked when they have a message. For live items, the retry
     * policy's message is then shown and, unless already buffering, the state is forced to
     * BUFFERING and the 20 s watchdog armed. After that, handlePlayerError releases the player.
     */
    private void handlePlaybackException(PlaybackException error) {
        String msg = error.getLocalizedMessage();
        String errCode = error.getErrorCodeName();

        Logger.warn("DEBUG: PLAYER ERROR CODE: " + error.errorCode);
        Logger.warn("DEBUG: PLAYER ERROR CODE STRING: " + errCode);

        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            //live seek can be done to default position
            mPlayer.seekToDefaultPosition();
            mPlayer.prepare();
        }


        if (!Utils.isNullOrEmpty(msg)) {
            HashMap<String, String> m = new HashMap<>();
            m.put(PlayerEventTracker.eventKey, "Media");
            m.put(PlayerEventTracker.messageKey, msg);
            m.put(PlayerEventTracker.errorCodeKey, String.valueOf(error.errorCode));
            PlayerEventTracker.trackEvent(context, m);
        }

        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            Logger.warn("DEBUG: player seek to default position");
            return;
        }


        if (playlistConfig != null) {
            if (playlistConfig.isLive()) {
                String errorMsg = PlayerRetryPolicy.getErrorMessage(errCode);
                if (!Utils.isNullOrEmpty(errorMsg)) {
                    if (vtnListener != null) {
                        vtnListener.onVtnVideo_PlayerError(errorMsg);
                        errDialogShowing = true;
                    }
                }
                Logger.warn("DEBUG: mLastKnownPlaybackState: " + currentPlaybackState);
                // Because the state is set by hand, the watchdog still finds BUFFERING 20 s later
                // unless a new state event replaces it; by then the player is released, so its
                // restart goes through reconnectPlayer.
                if (currentPlaybackState != Player.STATE_BUFFERING) {
                    currentPlaybackState = Player.STATE_BUFFERING;
                    checkForLiveStreamBuffering();
                }
            }
        }

        handlePlayerError();

    }

    /**
     * The embedded subtitle list is rebuilt before vtnListener is told, so a subtitle dialog
     * opened from that callback sees it.
     */
    private void handleTracksChanged(Tracks tracks) {
        collectEmbeddedSubtitles(tracks);
        if (vtnListener != null) {
            vtnListener.onVtnVideo_onTracksChanged(tracks);
        }
    }

    /**
     * Created once and cached, so populatePlayer can remove and re-add the same instance and never
     * registers it twice on one player.
     */
    private AnalyticsListener getAnalyticsListener() {
        if (mAnalyticsListener == null) {
            mAnalyticsListener = new AnalyticsListener() {
                @Override
                public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
                    if (BandwidthEstimator.initialBitrateEstimate != bitrateEstimate) {
                        if (bitrateEstimate > 0L) {
                            BandwidthEstimator.initialBitrateEstimate = bitrateEstimate;
                        }
                        String info = " | tlt: " + totalLoadTimeMs;
                        info = info + " | tbl: " + totalBytesLoaded;
                        info = info + " | be: " + bitrateEstimate;
                        info = info + " | custom bw_be: "
                                + (BandwidthEstimator.getBitrateEstimateString(context) != null ? BandwidthEstimator.getBitrateEstimateString(context) : "");
                        logAnalyticsEvent("BW_ESTIMATE", eventTime, null, null, info);
                    }
                }

                @Override
                public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                    logAnalyticsEvent("LOAD COMPLETE", eventTime, loadEventInfo, mediaLoadData, null);
                }

                @Override
                public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                    logAnalyticsEvent("LOAD START", eventTime, loadEventInfo, mediaLoadData, null);
                }

                @Override
                public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
                    AnalyticsListener.super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
                    Logger.info(TAG, "RENDERED_FIRST_FRAME : " + eventTime.currentPlaybackPositionMs + " ms");
                }
            };
        }
        return mAnalyticsListener;
    }

    /**
     * Cached like the analytics listener; each callback runs the interface default first and then
     * hands off to this class's handlers.
     */
    private Player.Listener getPlayerListener() {
        if (mPlayerListener == null) {
            mPlayerListener = new Player.Listener() {
                @Override
                public void onCues(CueGroup cueGroup) {
                    Player.Listener.super.onCues(cueGroup);
                    if (captionSink != null) {
                        captionSink.onSubtitleText("");
                    }
                    if (cueGroup != null) {
                        for (Cue cue : cueGroup.cues) {
                            if (cue != null) {
                                Logger.verbose(TAG, "SUBTITLE: " + cue.text);
                                if (captionSink != null) {
                                    if (!mSubtitleHiddenMode) {
                                        captionSink.onSubtitleText(String.valueOf(cue.text));
                                    } else {
                                        captionSink.onSubtitleText("");
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                    Player.Listener.super.onIsLoadingChanged(isLoading);
                    Logger.info(TAG, "onIsLoadingChanged: " + isLoading);
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                    Logger.info(TAG, "onIsPlayingChanged: " + isPlaying);
                    PlayerRetryPolicy.resetRetries();
                    PlayerEventTracker.lastErrorCode = "";
                    if (vtnListener != null) {
                        vtnListener.onVtnVideo_PlayerError("");
                        errDialogShowing = false;
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    handlePlaybackState(playbackState);
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    if (error != null) {
                        handlePlaybackException(error);
                    }
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Player.Listener.super.onTimelineChanged(timeline, reason);
                    onTimelineUpdated(timeline, reason);
                }

                @Override
                public void onTracksChanged(Tracks tracks) {
                    Player.Listener.super.onTracksChanged(tracks);
                    handleTracksChanged(tracks);
                }
            };
        }
        return mPlayerListener;
    }

    /**
     * Language names, not codes, of the playlist's subtitle items in playlist order; empty without
     * a config or items.
     */
    private List<String> getSubtitleLanguages() {
        List<String> languages = new ArrayList<>();
        if (playlistConfig != null) {
            List<SubtitleTrack> items = playlistConfig.getItems();
            for (int i = 0; items != null && i < items.size(); i++) {
                languages.add(items.get(i).getLanguage());
            }
        }
        return languages;
    }

    private TransferListener createTransferListener() {
        return new TransferListener() {
            @Override
            public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
            }

            @Override
            public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            }

            @Override
            public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            }

            @Override
            public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            }
        };
    }

    /**
     * Starts from the library's default agent for this app and replaces it with the playlist's
     * custom agent when that flag is set and the value decodes to non-empty text. Decoding is URL
     * decoding as UTF-8, so My%20Player+TV becomes My Player TV; a broken escape such as %zz keeps
     * the value unchanged. UTF-8 is a charset every Java runtime supports, so the
     * UnsupportedEncodingException branch does not run.
     */
    private String resolveUserAgent() {
        String userAgent = Util.getUserAgent(context, "EXAMPLE_LIVE_PLAYER_V2");
        if (playlistConfig != null) {
            Logger.info("isCustomUserAgentYN: " + playlistConfig.isCustomUserAgent());
            if (playlistConfig.isCustomUserAgent()) {
                String customAgent = playlistConfig.getUserAgent();
                Logger.info("playlist_userAgent: " + customAgent);
                if (!Utils.isNullOrEmpty(customAgent)) {
                    String decodedAgent;
                    boolean isEmpty;
                    try {
                        decodedAgent = URLDecoder.decode(customAgent, "UTF-8");
                        isEmpty = Utils.isNullOrEmpty(decodedAgent);
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalArgumentException e) {
                        // a value that is not valid URL encoding is used as configured
                        decodedAgent = customAgent;
                        isEmpty = false;
                    }
                    if (!isEmpty) {
                        userAgent = decodedAgent;
                    }
                }
            }
        }
        Logger.info("USER_AGENT: " + userAgent);
        return userAgent;
    }

    //******************************** Re-Init stuff
    private void preparePlayer() {
        Logger.info(TAG, "preparePlayer");
        if (mPlayer == null) setupPlayer();
        if (needsReinit) {
            initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing first leaves only the populate that initPlayer posts next.
                    initHandler.removeCallbacksAndMessages(null);
                    initPlayer();
                }
            }, 1000);
        }
    }

    /**
     * Retry loop for a released player: while autoPlay and needsReinit are both true, it waits 5
     * s, calls preparePlayer and schedules itself again. The loop ends once populatePlayer has
     * cleared needsReinit, or at the entry check after pause or stop clears autoPlay. Clearing
     * reconnectHandler first keeps a single pending step.
     */
    private void reconnectPlayer() {
        if (autoPlay && needsReinit) {
            reconnectHandler.removeCallbacksAndMessages(null);
            reconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "reconnectPlayer trigger");
                    if (needsReinit) {
                        Logger.info(TAG, "reconnectPlayer ready");
                        preparePlayer();
                        reconnectPlayer(); //loop
                    } else {
                        Logger.info(TAG, "reconnectPlayer trigger fails");
                    }
                }
            }, 5000);
        } else {
            Logger.info(TAG, "reconnectPlayer failed");
        }
    }

    /**
     * Sends progress in seconds with the state name to the stats reporter, only for items with
     * stream info, and resets the reporter once playback has ended.
     */
    private void reportPlaybackState() {
        if (!isPlaylistReady()) return;
        if (reporter == null) return;
        reporter.reportProgress(getCurrentSeconds(), getDurationSeconds(), getStateName(currentPlaybackState));

        if (currentPlaybackState == Player.STATE_ENDED) {
            reporter.reset();
        }
    }

    private boolean isPlaylistReady() {
        if (playlistConfig != null) {
            return playlistConfig.hasStreamInfo();
        }
        return false;
    }

    /**
     * The runnable clears initHandler before populating, which also drops any other init step
     * still queued there.
     */
    private void initPlayer() {
        Logger.info(TAG, "initPlayer");
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initHandler.removeCallbacksAndMessages(null);
                initPlayerInSafeMode();
            }
        }, 500);
    }

    private void initPlayerInSafeMode() {
        Logger.info(TAG, "initPlayerInSafeMode");
        populatePlayer();
    }

    /**
     * Builds a fresh ExoPlayer after releasing any current one. It uses an HTTP source with the
     * resolved user agent that follows redirects between http and https, a media source factory
     * with the live offset, extension renderers enabled, adaptive video selection, a custom buffer
     * policy and the bandwidth meter from BandwidthEstimator. It then attaches the player to the
     * view and posts the first populate.
     */
    private void setupPlayer() {
        releasePlayer();
        Logger.info(TAG, "Setup Player: EXO_PLAYER");

        TransferListener transferListener = createTransferListener();

        dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(resolveUserAgent())
                .setAllowCrossProtocolRedirects(true)
                .setTransferListener(transferListener);

        // collectEmbeddedSubtitles compares names from this provider against Unknown.
        trackNameProvider = new DefaultTrackNameProvider(context.getResources());

        // Sends http and https URIs to the HTTP factory above and handles local schemes such as
        // file and content itself.
        DefaultDataSource.Factory dFac = new DefaultDataSource.Factory(context, dataSourceFactory);

        DefaultMediaSourceFactory dms = new DefaultMediaSourceFactory(context).setDataSourceFactory(dFac);

        Logger.info("CAN_USE_LIVE_STREAM_OFFSET: " + canUseLiveStreamOffset());
        // Applied only to HLS items that are live and have an offset above 0; the player then aims
        // to stay that many milliseconds behind the live edge.
        if (canUseLiveStreamOffset()) {
            boolean isLive = playlistConfig.isLive();
            if (isLive) {
                int liveOffsetMs = getLiveOffsetMs();
                Logger.info("LIVE_STREAM_OFFSET_SECONDS: " + liveOffsetMs);
                if (liveOffsetMs > 0) {
                    dms.setLiveTargetOffsetMs(liveOffsetMs);
                }
            }
        }

        // Overridden only to log the audio sink flags before building the default sink; extension
        // mode ON uses extension renderers when present but ranks them after the built-in ones.
        DefaultRenderersFactory mRenderersFactory = new DefaultRenderersFactory(context) {
            @Override
            protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
                Logger.info("EXO_PLAYER", "buildAudioSink:  "
                        + "| enableFloatOutput: " + enableFloatOutput
                        + " | enableAudioTrackPlaybackParams: " + enableAudioTrackPlaybackParams);

                return super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams);
            }
        }.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // Each Math.min yields 5000. The factory waits 5000 ms of buffer before switching up,
        // switches down when under 5000 ms, keeps 5000 ms after a discard, and uses 70% of the
        // estimated bandwidth.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(
                Math.min(5000, 10000),
                Math.min(5000, 25000),
                Math.min(5000, 25000),
                0.7F);


        defaultTrackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
        // Buffers at least 3 s and at most 180 s, and starts or resumes after a stall once 2.5 s
        // are buffered; the library requires 2500 ≤ 3000 ≤ 180000, which holds.
        DefaultLoadControl mLoadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(3000, 180000, 2500, 2500)
                .build();

        Logger.verbose("BW_ESTIMATE", "INITIAL BANDWIDTH ESTIMATE: " + BandwidthEstimator.getBandwidthMeter(context).getBitrateEstimate());
        Logger.verbose("BW_ESTIMATE", "LAST KNOWN BANDWIDTH ESTIMATE: " + BandwidthEstimator.initialBitrateEstimate + ", COUNTRY: " + BandwidthEstimator.countryCode);

        mPlayer = new ExoPlayer.Builder(context)
                .setTrackSelector(defaultTrackSelector)
                .setBandwidthMeter(BandwidthEstimator.getBandwidthMeter(context))
                .setMediaSourceFactory(dms)
                .setRenderersFactory(mRenderersFactory)
                .setLoadControl(mLoadControl)
                .build();

        playerView.setPlayer(mPlayer);
        initPlayer();
    }

    private void prepareSeekThumbnails() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadConfig();
            }
        }).start();
    }

    /**
     * Stores the playlist's seek thumbnail info and, when it names an index file, opens and closes
     * that URL once; an unreachable or malformed URL is only logged, since MalformedURLException
     * is an IOException.
     */
    private void loadConfig() {
        if (playlistConfig != null) {
            SeekThumbnailInfo thumbnailInfo = playlistConfig.getSeekThumbnailInfo();
            seekThumbnailInfo = thumbnailInfo;
            if (thumbnailInfo == null) return;
            new ThumbnailLoader();
            String thumbUrl = seekThumbnailInfo.getSrtFile();
            if (thumbUrl == null) return;
            try {
                URL thumbFileUrl = new URL(thumbUrl);
                thumbFileUrl.openStream().close();
                Logger.info("Seek Thumb srt file: " + thumbUrl + " | thumb tile url: " + seekThumbnailInfo.getImageSprite());
            } catch (IOException e) {
                Logger.info(e.getMessage());
            }
        }
    }

    /**
     * Loads the stream into the current player. It resets subtitle state, picks a sideloaded
     * subtitle file for _langCode or falls back to embedded tracks, and builds the HLS media item
     * with an optional start position. Then it resets needsReinit and awaitingPrepared,
     * re-registers both listeners and calls prepare. A subtitle change also calls it directly, to
     * reload at the current second without rebuilding the player.
     */
    private void populatePlayer() {
        if (mPlayer == null) return;
        Logger.info("EXO_PLAYER", "populatePlayer");

        if (captionSink != null) {
            captionSink.onMediaPreparing();
        }

        // A new queue for each load; releasePlayer clears the previous one.
        subtitleState = new ChunkQueue();

        refreshSubtitleFile();

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(url);

        mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8);

        List<MediaItem.SubtitleConfiguration> subtitleConfigurations = new ArrayList<>();

        lastSubtitle = null;
        if (subtitleUrl == null) {
            // Embedded tracks come from the last onTracksChanged, so on the first load
            // subtitleTracks is empty and subtitles start hidden.
            if (useEmbeddedSubtitles) {
                Logger.info("Check and load embedded subtitle");
                if (subtitleTracks != null && subtitleTracks.size() > 0) {
                    Logger.info("Embedded subtitle available");
                    mSubtitleHiddenMode = false;
                    if (defaultTrackSelector != null && _langCode != null) {
                        String availableSub = _langCode;
                        Logger.info("Embedded subtitle code: " + availableSub);
                        defaultTrackSelector.setParameters(defaultTrackSelector
                                .buildUponParameters()
                                .setPreferredTextLanguage(availableSub)
                        );
                    }
                } else {
                    hideSubtitles();
                }
            } else {
                hideSubtitles();
            }
        } else {

            mSubtitleHiddenMode = false;
            Logger.info("EXO_PLAYER", "Exoplayer2: SUBTITLE: " + _langCode + " , " + subtitleUrl);

            // The SubRip file is flagged forced with the subtitle role, and the selector prefers
            // its language, so it is chosen without the user picking a text track.
            subtitleConfigurations = Lists.newArrayList(
                    new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUrl))
                            .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                            .setLanguage(_langCode)
                            .setSelectionFlags(C.SELECTION_FLAG_FORCED)
                            .setRoleFlags(C.ROLE_FLAG_SUBTITLE)
                            .setLabel(getCurrentSubtitleLabelAsync(_langCode))
                            .build()
            );

            lastSubtitle = subtitleUrl;
            if (defaultTrackSelector != null && _langCode != null) {
                defaultTrackSelector.setParameters(defaultTrackSelector
                        .buildUponParameters()
                        .setPreferredTextLanguage(_langCode)
                );
            }
        }


        MediaItem baseMediaItem = mediaItemBuilder.build();
        MediaItem media = baseMediaItem;

        if (subtitleConfigurations != null && subtitleConfigurations.size() > 0) {
            media = baseMediaItem.buildUpon().setSubtitleConfigurations(subtitleConfigurations).build();
        }

        Logger.info("REQ MEDIA START POS: " + this.initialStartPosSeconds);
        // This value is in seconds, from the constructor or from
        // getCurrentSeconds. For example, 75 becomes a 75000 ms start position. After one use it
        // is reset, so a reinit after an error starts at the default position.
        if (this.initialStartPosSeconds > 0) {
            // convert sec to milliseconds
            this.mPlayer.setMediaItem(media, this.initialStartPosSeconds * MILLIS_PER_SECOND);
            // the requested start position is applied only once
            this.initialStartPosSeconds = 0;
        } else {
            this.mPlayer.setMediaItem(media);
        }

        // Hidden because onCues forwards cue text to captionSink.
        if (playerView != null) {
            if (playerView.getSubtitleView() != null) {
                playerView.getSubtitleView().setVisibility(View.GONE);
            }
        }


        needsReinit = false;
        sendConvivaStartEvent();
        clearSeekValue();
        mPlayer.setPlayWhenReady(autoPlay);
        awaitingPrepared = true;
        // Removing before adding keeps each listener registered once when populatePlayer runs
        // again on the same player.
        mPlayer.removeListener(getPlayerListener());
        mPlayer.removeAnalyticsListener(getAnalyticsListener());
        mPlayer.addListener(getPlayerListener());
        mPlayer.addAnalyticsListener(getAnalyticsListener());
        mPlayer.prepare();
        Logger.debug("EXO_PLAYER", "playWhenReady: " + autoPlay);
    }

    private void clearSeekValue() {
    }

    private void refreshSubtitleFile() {
        selectSubtitleFile();
    }

    /**
     * Resolves subtitleUrl for _langCode, first defaulting the code to the device language, such
     * as en. The URL stays null for NONE, which also hides subtitles, and when no playlist item
     * matches. Clearing subtitleUrl first means an unmatched code never keeps the previous file.
     */
    private void selectSubtitleFile() {
        subtitleUrl = null;
        if (_langCode == null) {
            _langCode = Locale.getDefault().getLanguage();
        }
        if (playlistConfig != null) {
            if ("NONE".equalsIgnoreCase(_langCode)) {
                subtitleUrl = null;
                hideSubtitles();
            } else {
                SubtitleTrack subtitleObj = playlistConfig.findItem(_langCode);
                if (subtitleObj != null) {
                    Logger.info("EXO_PLAYER", "SUBTITLE File: " + subtitleObj.getFile());
                    Logger.debug("subtitleObj", "subtitleObj.getCode: " + subtitleObj.getCode());
                    Logger.debug("subtitleObj", "subtitleObj.getLanguage: " + subtitleObj.getLanguage());
                    Logger.debug("subtitleObj", "Locale.ENGLISH.getLanguage: " + Locale.ENGLISH.getLanguage());
                    Logger.debug("subtitleObj", "Locale.getDefault.getISO3Language: " + Locale.getDefault().getISO3Language());
                    Logger.debug("subtitleObj", "Locale.getDefault.getLanguage: " + Locale.getDefault().getLanguage());

                    subtitleUrl = subtitleObj.getFile();
                }
            }
        }
    }

    /**
     * Subtitles count as available when the playlist lists any, or when embedded ones are enabled
     * and found. In that case a dialog offers both subtitle and quality choices; otherwise the
     * bitrate dialog opens directly, and it returns early until a multivariant playlist is known.
     */
    private void showSubtitleDialog() {
        boolean isSubAvailable = false;

        if (playlistConfig != null) {
            if (playlistConfig.getItems() != null) {
                if (playlistConfig.getItems().size() > 0) {
                    isSubAvailable = true;
                }
            }
        }

        if (!isSubAvailable && useEmbeddedSubtitles && subtitleTracks != null) {
            if (subtitleTracks.size() > 0) {
                isSubAvailable = true;
            }
        }

        if (isSubAvailable) {
            PlayerDialogs.QualityOptionListener optionListener = new PlayerDialogs.QualityOptionListener() {
                @Override
                public void onSubtitleSelected() {
                    selectSubtitle();
                }

                @Override
                public void onQualitySelected() {
                    selectBitrate();
                }
            };
            PlayerDialogs.showOptionsDialog(context, optionListener, true, isSubAvailable);
        } else {
            selectBitrate();
        }
    }

    // ******* CLICKS
    private void selectBitrate() {
        if (hlsMasterPlaylist == null) return;
        PlayerDialogs.BitrateChoiceListener listener = new PlayerDialogs.BitrateChoiceListener() {
            @Override
            public void onBitrateSelected(int rate) {
                selectedBitrate = rate;
                if (selectedBitrate < 0) return;

                Logger.info("Selected Bitrate: " + selectedBitrate);

                int minBitrate = selectedBitrate;
                DefaultTrackSelector ch = defaultTrackSelector;
                if (ch == null) return;

                if (minBitrate > 0) {
                    ch.setParameters(
                            ch.buildUponParameters()
                                    .setMaxVideoBitrate(minBitrate)
                    );
                } else {
                    // 0 restores automatic selection
                    ch.setParameters(
                            ch.buildUponParameters()
                                    .clearSelectionOverrides()
                                    .clearVideoSizeConstraints()
                    );
                }
            }
        };
        PlayerDialogs.showBitrateDialog(context, hlsMasterPlaylist.variants, selectedBitrate, listener);
    }

    /**
     * Without a caption sink nothing changes, the hidden flag included.
     */
    private void hideSubtitles() {
        if (captionSink != null) {
            mSubtitleHiddenMode = true;
            captionSink.onSubtitleText("");
        }
    }

    /**
     * Merges playlist subtitles with embedded ones when enabled, removes duplicates through a
     * HashSet, and shows the track dialog with the current code. The HashSet relies on
     * SubtitleTrack equality and does not keep the original order.
     */
    private void selectSubtitle() {
        if (playlistConfig == null) return;

        List<SubtitleTrack> subtitleSources = new ArrayList<>();
        subtitleSources = playlistConfig.getItems();

        if (useEmbeddedSubtitles) {
            if (subtitleTracks != null && subtitleTracks.size() > 0) {
                subtitleSources.addAll(subtitleTracks);
            }
        }

        // remove duplicates
        HashSet<SubtitleTrack> otherList = new HashSet<>(subtitleSources);
        subtitleSources.clear();
        subtitleSources.addAll(otherList);

        PlayerDialogs.TrackChoiceListener choiceListener = new PlayerDialogs.TrackChoiceListener() {
            @Override
            public void onTrackSelected(String cd) {
                String oldLang = _langCode;
                _langCode = cd;

                refreshSubtitleFile();
                if (cd != null && cd.equalsIgnoreCase(oldLang)) {
                    Logger.info("SAME SUBTITLE SELECTED");
                } else if ("NONE".equalsIgnoreCase(cd)) {
                    subtitleUrl = null;
                    Logger.info("SUBTITLE TURNED OFF");
                    hideSubtitles();
                } else {
                    if (lastSubtitle != null) {
                        if (lastSubtitle.equalsIgnoreCase(subtitleUrl)) {
                            Logger.info("LAST KNOWN PLAYER SUBTITLE: " + lastSubtitle);
                            Logger.info("LAST KNOWN SUBTITLE RENDERER RESTORED");
                            mSubtitleHiddenMode = false;
                            return;
                        }
                    }
                    if (hlsMasterPlaylist != null) {
                        Logger.info("SUBTITLE CHANGE REQUESTED");
                        // reload the media at the current position with the new subtitle
                        initialStartPosSeconds = getCurrentSeconds();
                        populatePlayer();
                    }
                }
            }
        };
        PlayerDialogs.showTrackDialog(context, subtitleSources, _langCode, choiceListener);

    }


    /**
     * Reports the error with a null player and zero codes, then drops the listener, so later
     * errors reach no one until setErrorListener is called again.
     */
    private void notifyErrorListener() {
        if (errorListener != null) {
            errorListener.onError(null, 0, 0);
            errorListener = null;
        }
    }

    private void sendConvivaStartEvent() {
    }

    /**
     * Waits 1 s before pinging; clearing initHandler first also cancels any pending init or
     * populate.
     */
    private void checkFireTvNetworkState() {
        initHandler.removeCallbacksAndMessages(null);
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkFireTvInternetConnection();
            }
        }, 1000);

    }

    /**
     * Pings the configured text URL: a failed fetch counts as lost connectivity and starts the
     * reconnect loop, and a successful one counts as a real playback error for the error listener.
     */
    private void checkFireTvInternetConnection() {
        Logger.info("Checking For Internet Connection On Fire TV to process Player Error State");
        new InternetFetcher(context) {
            @Override
            protected void onFetchError() {
                Logger.info(TAG, "INVALID onError: Internet not available on Amazon Fire Device. Reconnecting player");
                reconnectPlayer();
            }

            @Override
            protected void onFetchSuccess(String status) {
                Logger.info(TAG, "VALID onError STATE in Amazon Fire Device");
                notifyErrorListener();
            }
        }.fetch(ServerConfig.getPingTxtUrl(context));
    }

    /**
     * Buffering watchdog for live items. Each call uses one retry from PlayerRetryPolicy; when
     * none remain, it marks retries exhausted, shows the policy's message and stops. Otherwise it
     * replaces any pending check with one 20 s out. If the state is still BUFFERING then, that
     * check enters retry mode, releases the player and starts the reconnect loop.
     * onIsPlayingChanged resets the retry count.
     */
    private void checkForLiveStreamBuffering() {
        if (playlistConfig != null) {
            if (playlistConfig.isLive()) {

                Logger.info("EXO_PLAYER", "checkForLiveStreamBuffering");

                PlayerRetryPolicy.decrementRetries();
                Logger.info("DEBUG: mRemainingPlayerRetryCount: " + PlayerRetryPolicy.retriesLeft);
                if (PlayerRetryPolicy.retriesLeft <= 0) {
                    PlayerRetryPolicy.retriesExhausted = true;
                    String errorMsg = PlayerRetryPolicy.getErrorMessage("");
                    if (!Utils.isNullOrEmpty(errorMsg)) {
                        if (vtnListener != null) {
                            vtnListener.onVtnVideo_PlayerError(errorMsg);
                            errDialogShowing = true;
                        }
                    }
                    return;
                }

                // restart the player if it is still buffering after the timeout
                bufferHandler.removeCallbacksAndMessages(null);
                bufferHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentPlaybackState == Player.STATE_BUFFERING) {
                            retryState = true;
                            // Matches no player state, so both this watchdog and
                            // handlePlaybackException treat the state as not buffering until the
                            // player reports again.
                            currentPlaybackState = -9999;
                            releasePlayer();
                            needsReinit = true;
                            reconnectPlayer();
                        }
                    }
                }, 20000);
            }
        }
    }

    /**
     * Seeks only to a second from 0 up to, but not including, the reported duration, so a duration
     * of 300 s accepts 0 to 299 and 299 becomes 299000 ms. An unknown duration reads as 0, which
     * drops every seek.
     */
    private void seekLive(int position) {
        Logger.info("EXO_PLAYER", "LIVE SEEK req: " + position);
        if (getDurationSeconds() > position && position >= 0) {
            if (mPlayer != null) {
                Logger.info("EXO_PLAYER", "LIVE SEEK: " + position);
                lastKnownPos = position;
                mPlayer.seekTo(position * MILLIS_PER_SECOND);
            }
        }
    }
}
