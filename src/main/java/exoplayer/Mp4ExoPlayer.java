/*
 * Wraps one ExoPlayer instance behind a MediaPlayer-style API of start, pause, stop, seekTo and
 * position getters that work in whole seconds. The constructor builds the player, and about 200 ms
 * later populatePlayer loads the MP4 item with an optional SRT subtitle and registers the
 * listeners. Player events then flow through onPlayerStateChanged and handlePlayerError into the
 * caller's prepared, completion and error listeners and into the view-stats reporter. A failure
 * releases the player and sets playbackFailed, and reconnectPlayer rebuilds it every 5 s while
 * playWhenReady is true. For live playlists, liveStreamMode makes the getters return small
 * placeholder values while the player is torn down and rebuilt.
 */
package exoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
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
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.google.common.collect.Lists;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.controls.AdEventListener;
import com.jalnelin.player.playlist.SeekThumbnailInfo;
import com.jalnelin.player.playlist.SubtitleTrack;
import com.jalnelin.player.playlist.StreamInfo;
import config.PlaylistItemSource;
import socket.ChunkQueue;
import app.viewstats.ViewStatsApi;
import app.config.UserAgents;
import app.serverconfig.ServerConfig;
import fetch.InternetFetcher;
import norsalio.PlayerDialogs;
import ads.vast.Utils;
import logging.Logger;
import thumbnails.ThumbnailLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays MP4 media through ExoPlayer, with SRT subtitles, live-stream
 * reconnection and playback reporting.
 */
class Mp4ExoPlayer {

    private static final String TAG = "MP4_EXO_PLAYER";
    /**
     * Milliseconds per second, used to convert between the player's millisecond positions and the
     * whole seconds of the public API; evaluates to 1000.
     */
    private static final int MS_PER_SECOND = Math.max(1, 1000);
    /**
     * Last positive position in seconds seen while READY, or the last live seek accepted by
     * seekLive.
     */
    private int liveSeekPosition;
    private Context context;
    private String mediaUrl;
    private DefaultTrackSelector trackSelector;
    private ChunkQueue statsCollector;
    private PlaylistItemSource playlist;
    private PlayerView playerView;
    private ExoPlayer player;
    /**
     * Earliest wall-clock time in ms at which logBufferStatus may log again; it starts at 0, so
     * the first call logs.
     */
    private long lastBufferLogTime;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private VtnPlayerListener vtnListener;
    /**
     * True after a release or error until populatePlayer runs again; preparePlayer and
     * reconnectPlayer use it to decide whether to rebuild.
     */
    private boolean playbackFailed;
    /**
     * Set before each prepare so preparedListener fires once, on the first READY after it, and not
     * on later buffering-to-ready transitions.
     */
    private boolean preparePending;
    private Player.Listener playerListener;
    private AnalyticsListener analyticsListener;
    /**
     * Each Handler uses the no-argument constructor, so it posts to the Looper of the thread that
     * constructed this object. Separate handlers let one kind of pending work be cancelled without
     * touching the others.
     */
    private final Handler liveBufferHandler = new Handler();
    private final Handler initHandler = new Handler();
    private final Handler reconnectHandler = new Handler();
    private final Handler seekHandler = new Handler();
    private final Handler stateHandler = new Handler();
    private final Handler delayHandler = new Handler();
    /**
     * The caller's play intent, set by start and cleared by pause and stop; it is reapplied to
     * every rebuilt player and gates reconnect retries.
     */
    private boolean playWhenReady;
    /**
     * Last state from onPlayerStateChanged. The initial sentinel matches no Player.STATE_
     * constant, so describeState reports it as invalid until the first event.
     */
    private int playbackState = -99999;
    private AdEventListener eventCallback;
    private DefaultHttpDataSource.Factory httpDataSourceFactory;
    private SeekThumbnailInfo seekThumbs;
    /**
     * Chosen subtitle language code; null means the device language is used on the next load, and
     * "NONE" turns subtitles off.
     */
    private String subtitleLanguage;
    /**
     * SRT URL for the current item, or null when no subtitle applies; onCues also checks it to
     * decide whether cue text is forwarded.
     */
    private String subtitleUrl;
    private final ViewStatsApi reporter;
    /**
     * Set once reportStream has passed all its checks and handed credentials to the reporter, so
     * the stream is reported once per instance.
     */
    private boolean streamLogged = false;
    /**
     * True from a live buffering timeout until the rebuilt player reaches READY; while it is set
     * on a live playlist, the position, duration and isPlaying getters return placeholders.
     */
    private boolean liveStreamMode = false;
    /**
     * Pending seek position in seconds; while seekPending is true, getCurrentPosition returns it
     * instead of the player's position.
     */
    private int seekTarget;
    private boolean seekPending = false;

    /**
     * The player is built synchronously, but the media item is loaded about 200 ms later through
     * initPlayer, so getters called right after construction see an empty player. The thumbnail
     * prefetch runs on its own thread in parallel.
     */
    public Mp4ExoPlayer(Context context, String mediaUrl, PlaylistItemSource playlist, PlayerView playerView){
        liveStreamMode = false;
        this.context = context;
        this.playlist = playlist;
        this.playerView = playerView;
        this.playWhenReady = false;
        this.preparePending = true;
        this.mediaUrl = mediaUrl;
        this.liveSeekPosition = 0;
        this.reporter = new ViewStatsApi(context);
        this.liveStreamMode = false;
        setupPlayer();
        startPrefetch();
    }

    // Subtitle & Transcript

    private void loadSubtitle() {
        // Resolves subtitleUrl from subtitleLanguage by a lookup in the playlist. The URL is
        // cleared first, so a missing playlist, the "NONE" choice or an unknown language all leave
        // subtitles off. For example, with no choice made on a device set to French, the language
        // becomes "fr" and findItem("fr") supplies the URL if such a track exists.
        subtitleUrl = null;
        if (subtitleLanguage == null) {
            // The default is written to the field, so later loads and the track dialog see this
            // language as the current choice.
            subtitleLanguage = Locale.getDefault().getLanguage();
        }
        if (playlist != null) {
            if (!"NONE".equals(subtitleLanguage)) {
                SubtitleTrack subtitleObj = playlist.findItem(subtitleLanguage);
                if (subtitleObj == null) {
                    return;
                }
                Logger.log(TAG, "SUBTITLE File: " + subtitleObj.getUrl());
                Logger.logInfo("subtitleObj", "subtitleObj.getCode: " + subtitleObj.getCode());
                Logger.logInfo("subtitleObj", "subtitleObj.getLanguage: " + subtitleObj.getLanguage());
                Logger.logInfo("subtitleObj", "Locale.ENGLISH.getLanguage: " + Locale.ENGLISH.getLanguage());
                Logger.logInfo("subtitleObj", "Locale.getDefault.getISO3Language: " + Locale.getDefault().getISO3Language());
                Logger.logInfo("subtitleObj", "Locale.getDefault.getLanguage: " + Locale.getDefault().getLanguage());
                subtitleUrl = subtitleObj.getUrl();
            }
        }
    }

    /**
     * Rebuilds the player from scratch: the old one is released, an HTTP data source with the
     * computed user agent is created, and the new player is attached to playerView before
     * initPlayer schedules the media load. Because buildUserAgent is read here, user-agent
     * settings take effect only on the next rebuild.
     */
    private void setupPlayer() {
        // 1. Release current state
        releasePlayer();

        // 2. Player Logger
        Logger.log(TAG, "Setup Player: " + TAG);

        // 3. DataSource Factory
        DataSource.Factory dataSourceFactory = null;
        // Cross-protocol redirects let an http URL redirect to https and back, which
        // DefaultHttpDataSource rejects by default.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(buildUserAgent())
                .setAllowCrossProtocolRedirects(true);
        this.httpDataSourceFactory = httpDataSourceFactory;
        // DefaultDataSource.Factory sends http(s) URIs to the HTTP factory above and handles file,
        // asset and content URIs itself.
        dataSourceFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);

        // 4. Source Factory
        new DefaultMediaSourceFactory(context).setDataSourceFactory(dataSourceFactory);

        // 5. Renderer Factory
        RenderersFactory renderersFactory = null;
        // Under EXTENSION_RENDERER_MODE_ON, extension renderers are allowed but ranked after the
        // built-in ones; the buildAudioSink override only logs the audio output flags before
        // delegating.
        renderersFactory =
                new DefaultRenderersFactory(context) {
                    @Override
                    protected AudioSink buildAudioSink(
                            Context context,
                            boolean enableFloatOutput,
                            boolean enableAudioTrackPlaybackParams) {
                        Logger.log(TAG, "buildAudioSink: " + " | enableFloatOutput: " + enableFloatOutput + " | enableAudioTrackPlaybackParams: " + enableAudioTrackPlaybackParams);
                        return super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams);
                    }
                }.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // 6. Build the player
        trackSelector = new DefaultTrackSelector(context);
        // The media source factory gets the same data source factory, so media and sideloaded
        // subtitle requests share the user agent and redirect settings.
        player =
                new ExoPlayer.Builder(context)
                        // 8.1 Track Selector
                        .setTrackSelector(trackSelector)
                        // 8.2 Renderer Factory
                        .setRenderersFactory(renderersFactory)
                        // 8.3 Source Factory
                        .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                        .build();

        // 9. Assign player to view
        this.playerView.setPlayer(this.player);

        // 10. Init Player
        initPlayer();
    }

    /**
     * Runs prefetchThumbnails on a new background thread because it opens a network URL, and
     * Android forbids network access on the main thread.
     */
    private void startPrefetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                prefetchThumbnails();
            }
        }).start();
    }

    /**
     * Stores the playlist's seek thumbnail info and probes its SRT URL; until this has run,
     * seekThumbs is null and maybeShowSeekPreview returns early.
     */
    private void prefetchThumbnails() {
        if (this.playlist == null) {
            return;
        }
        seekThumbs = playlist.getSeekThumbnailInfo();
        if (seekThumbs == null) {
            return;
        }

        ThumbnailLoader thumbLoader = new ThumbnailLoader();
        String seekThumbSrt = seekThumbs.getSrtFile();
        if (seekThumbSrt == null) {
            return;
        }
        try {

            // Opening the stream and closing it at once checks that the SRT URL is reachable; a
            // failure is only logged, and seekThumbs stays set.
            new URL(seekThumbSrt).openStream().close();
            Logger.log(TAG, "Seek Thumb srt file: " + seekThumbSrt + " | thumb tile url: " + seekThumbs.getImageSprite());

        } catch (IOException e) {
            // Capture exception in logs
            Logger.log(e.getMessage());
        }
    }

    private void refreshSubtitle() {
        loadSubtitle();
    }

    /**
     * Lets the user pick a subtitle track; the choice is stored and populatePlayer reloads the
     * media item so the new SRT is attached. Does nothing without a playlist.
     */
    private void showSubtitleDialog() {
        if (this.playlist != null) {
            List<SubtitleTrack> subtitles = this.playlist.getItems();
            PlayerDialogs.TrackChoiceListener trackChoiceListener = new PlayerDialogs.TrackChoiceListener() {
                @Override
                public void onTrackSelected(String language) {
                    subtitleLanguage = language;
                    populatePlayer();
                }
            };
            PlayerDialogs.showTrackDialog(
                    context,
                    subtitles,
                    subtitleLanguage,
                    trackChoiceListener);
        }
    }

    // Event Handlers
    private void fireErrorCallback() {
        // Notifies the error listener with a null player and zero codes, then clears it, so each
        // listener set through setErrorListener hears about at most one error.
        if (errorListener != null) {
            errorListener.onError(null, 0, 0);
            errorListener = null;
        }
    }


    private void onPlaybackResumed() {
    }

    private void onPlaybackReady() {
    }

    /**
     * Maps a player state to the label sent to the reporter; STATE_IDLE and the sentinel values
     * stored in playbackState fall to the default label.
     */
    private String describeState(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING: {
                return "STATE_BUFFERING";
            }
            case Player.STATE_READY: {
                return "STATE_READY";
            }
            case Player.STATE_ENDED: {
                return "STATE_ENDED";
            }
            default: {
                return "Invalid Event type";
            }
        }
    }

    /**
     * Turns a subtitle code into the playlist's display language for the track label, matching
     * codes case-insensitively, so "EN" finds a track with code "en" and returns its getLanguage
     * value. With no match, no playlist or no items, the input is returned unchanged, including
     * null.
     */
    private String resolveSubtitleLabel(String language) {
        if (language == null) {
            return language;
        } else if (this.playlist == null) {
            return language;
        }
        List<SubtitleTrack> subtitles = this.playlist.getItems();
        if (subtitles == null) {
            return language;
        }
        for (SubtitleTrack subtitle : subtitles) {
            if (language.equalsIgnoreCase(subtitle.getCode())) {
                language = subtitle.getLanguage();
                break;
            }
        }
        return language;
    }

    /**
     * streamLogged becomes true only when reportStream succeeds, so each BUFFERING or READY event
     * retries reporting until the stream info and credentials are all present.
     */
    private void reportStreamIfNeeded() {
        if (this.streamLogged) {
            return;
        }
        reportStream();
    }

    /**
     * Takes a position in milliseconds, as passed by seekTo. Returns early until the prefetch
     * thread has stored thumbnail info with an image sprite, and also when there is no context.
     */
    private void maybeShowSeekPreview(long position) {
        if (this.seekThumbs == null) {
            return;
        }
        String tileUrl = this.seekThumbs.getImageSprite();
        if (tileUrl == null) {
            return;
        }
        if (this.context != null) {
            Resources resource = this.context.getResources();
            int unit_interval = resource.getInteger(R.integer.vtn_player_seek_preview_interval_int);
        }
    }

    // Stats Loggers
    private void onTimelineUpdate(Timeline timeline, int reason) {
    }

    /**
     * Logs the type, selection and support flags of each track group, and the id, bitrate, codecs
     * and language of each format. A NullPointerException during logging is swallowed, so it does
     * not propagate out of the track listener.
     */
    private void logTracks(Tracks tracks) {
        try {
            Logger.log(TAG, "Tracks [");
            // Log each track group and its tracks.
            for (Tracks.Group trackGroup : tracks.getGroups()) {
                int trackType = trackGroup.getType();
                boolean trackInGroupIsSelected = trackGroup.isSelected();
                boolean trackInGroupIsSupported = trackGroup.isSupported();
                Logger.log(TAG, "  trackType:" + trackType + ", ");
                Logger.log(TAG, "  trackInGroupIsSelected:" + trackInGroupIsSelected + ", ");
                Logger.log(TAG, "  trackInGroupIsSupported:" + trackInGroupIsSupported + ", ");

                for (int j = 0; j < trackGroup.length; j++) {
                    boolean isTrackSupported = trackGroup.isTrackSupported(j);
                    boolean isTrackSelected = trackGroup.isTrackSelected(j);
                    Format trackFormat = trackGroup.getTrackFormat(j);

                    Logger.log(TAG, "  Render: " + j + " [");
                    Logger.log(TAG, "  isTrackSupported:" + isTrackSupported + ", ");
                    Logger.log(TAG, "  isTrackSelected:" + isTrackSelected + ", ");
                    Logger.log(TAG, "  trackFormat [");
                    Logger.log(TAG, "  id: " + trackFormat.id + ", ");
                    Logger.log(TAG, "  bitrate: " + trackFormat.bitrate + ", ");
                    Logger.log(TAG, "  codecs: " + trackFormat.codecs + ", ");
                    Logger.log(TAG, "  language: " + trackFormat.language + ", ");
                    Logger.log(TAG, "  ]");


                }
            }
        } catch (NullPointerException e) {
            // ignore
        }
    }

    /**
     * Replaces any pending initHandler work with a single connectivity re-check one second later.
     * Because initHandler also carries initPlayer's delayed populate, scheduling this cancels a
     * pending media load.
     */
    private void scheduleFireTvCheck() {
        initHandler.removeCallbacksAndMessages(null);

        // Re-check the connection after a second before treating the error as final
        initHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkFireTvConnection();
                                    }
                                }
                , 1000);
    }

    /**
     * Records the state for the live buffering check, the getters and reporting, and fires the
     * one-shot prepared callback and the completion callback. It then logs buffer levels and
     * reports progress on each transition, IDLE included.
     */
    private void onPlayerStateChanged(int state) {
        String msg2Print = "onPlayerStateChanged: " + playWhenReady + "," + state + "=";
        playbackState = state;
        switch (state) {
            case Player.STATE_IDLE:
                msg2Print += "IDLE";
                break;
            case Player.STATE_BUFFERING:
                msg2Print += "BUFFERING";
                // trigger buffering events in live content
                scheduleLiveBufferCheck();
                reportStreamIfNeeded();
                break;
            case Player.STATE_READY:
                msg2Print += "READY";
                // A rebuilt player is ready again, so the live fallbacks no longer apply.
                liveStreamMode = false;
                // Cleared on the first READY, so later READY events after rebuffering or seeking
                // do not call onPrepared again until populatePlayer sets the flag back.
                if (this.preparePending) {
                    this.preparePending = false;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(null);
                    }
                }
                reportStreamIfNeeded();
                break;
            case Player.STATE_ENDED:
                msg2Print += "ENDED";
                // The completion listener is kept after use, so it fires on each ENDED event.
                if (this.completionListener != null) {
                    completionListener.onCompletion(null);
                }
                break;
            default:
                msg2Print += "UNKNOWN";
                break;
        }
        Logger.log(TAG, msg2Print);
        logBufferStatus();
        reportPlaybackState();
    }

    /**
     * Pings the server config URL to tell a real error from a dropped connection. A failed fetch
     * is treated as network loss and retried through reconnectPlayer; a successful one means the
     * error stands, and it is passed to the error listener.
     */
    private void checkFireTvConnection() {
        Logger.log(TAG, "Checking For Internet Connection On Fire TV to process Player Error State");
        new InternetFetcher(context) {
            @Override
            protected void onFetchError() {
                Logger.log(TAG, "INVALID onError: Internet not available on Amazon Fire Device. Reconnecting player");
                reconnectPlayer();
            }

            @Override
            protected void onFetchSuccess(String data) {
                Logger.log(TAG, "VALID onError STATE in Amazon Fire Device");
                fireErrorCallback();
            }
        }.fetch(ServerConfig.getPingTxtUrl(context));
    }

    /**
     * Live playlists only: if the player is still BUFFERING 20 s after the latest buffering entry,
     * the player is torn down and the reconnect loop starts, with liveStreamMode making the
     * getters report placeholders in the meantime.
     */
    private void scheduleLiveBufferCheck() {
        if (this.playlist != null && this.playlist.isLive()) {
            Logger.log(TAG, "checkForLiveStreamBuffering");
            liveBufferHandler.removeCallbacksAndMessages(null);
            liveBufferHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playbackState == Player.STATE_BUFFERING) {
                        liveStreamMode = true;
                        // Overwriting playbackState with a sentinel stops the released player's
                        // last BUFFERING value from being read by the getters and the reporter;
                        // the next real state event replaces it.
                        playbackState = -9999;
                        releasePlayer();
                        // releasePlayer sets this flag only when a player existed, so it is set
                        // here as well for the case where the player was already gone.
                        playbackFailed = true;
                        reconnectPlayer();
                    }
                }
            }, 20000); // 20s
        }
    }

    /**
     * Takes seconds. A position is accepted only when it is at least 0 and below getDuration, and
     * a player exists; with a 120 s duration, 30 becomes seekTo(30000) while 130 is ignored. When
     * getDuration returns 0, as it does for an unknown duration outside live-stream mode, every
     * position is ignored.
     */
    private void seekLive(int position) {
        Logger.log(TAG, "LIVE SEEK req: " + position);
        if (getDuration() <= position) {
            return;
        }
        if (position < 0) {
            return;
        } else if (player == null) {
            return;
        }
        Logger.log(TAG, "LIVE SEEK: " + position);
        this.liveSeekPosition = position;
        player.seekTo(position * MS_PER_SECOND);
    }

    /**
     * Sends the one-time view activity. It needs stream info plus a non-empty client id, API token
     * and video id, and returns silently otherwise. streamLogged is set before the reporter calls,
     * and the first progress report follows at once.
     */
    private void reportStream() {
        if (playlist == null) {
            return;
        } else if (!playlist.hasStreamInfo()) {
            return;
        }
        StreamInfo streamInfo = playlist.getStreamInfo();
        if (streamInfo == null) {
            return;
        }
        Logger.log(TAG, "ALL RITE STREAM: " + streamInfo.toString());
        String clientId = streamInfo.getClientId();
        String apiToken = streamInfo.getApiToken();
        String videoId = streamInfo.getVideoId();

        if (!isPlaylistReady()) {
            return;
        } else if (Utils.isNullOrEmpty(clientId)) {
            return;
        } else if (Utils.isNullOrEmpty(apiToken)) {
            return;
        } else if (Utils.isNullOrEmpty(videoId)) {
            return;
        }
        streamLogged = true;
        this.reporter.setCredentials(clientId, apiToken);
        this.reporter.loadVideo(videoId);
        this.reporter.sendActivity();
        reportPlaybackState();
    }

    // Listeners
    private AnalyticsListener createAnalyticsListener() {
        // Forwards "START" to the event callback whenever the player reports a rendered first
        // frame.
        return new AnalyticsListener() {
            @Override
            public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
                AnalyticsListener.super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
                Logger.log(TAG, "RENDERED_FIRST_FRAME : ms" + eventTime.currentPlaybackPositionMs);
                if (eventCallback != null) {
                    eventCallback.onAdMessage("START");
                }
            }
        };
    }

    // PlayerEventListener
    private Player.Listener getPlayerListener() {
        // Created lazily and then reused, so populatePlayer can remove the same instance before
        // re-adding it; a fresh instance would not match the registered one and would leave it in
        // place.
        if (playerListener == null) {
            playerListener =
                    new Player.Listener() {

                        @Override
                        public void onCues(@NonNull CueGroup cueGroup) {
                            Player.Listener.super.onCues(cueGroup);
                            // Clear the current subtitle text before passing on the new cues
                            if (eventCallback != null) {
                                eventCallback.onSubtitleText("");
                            }

                            // Each cue is forwarded separately, and its text only while a subtitle
                            // URL is set; with subtitles off, each cue sends an empty string
                            // instead, and an empty group leaves just the clearing call above.
                            if (cueGroup != null) {
                                for (Cue cue : cueGroup.cues) {
                                    if (cue != null) {
                                        Logger.logDebug(TAG, "SUBTITLE: " + cue.text);
                                        if (eventCallback != null) {
                                            if (subtitleUrl != null) {
                                                eventCallback.onSubtitleText(String.valueOf(cue.text));
                                            } else {
                                                eventCallback.onSubtitleText("");
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onIsLoadingChanged(boolean isLoading) {
                            Player.Listener.super.onIsLoadingChanged(isLoading);
                            Logger.log(TAG, "onIsLoadingChanged: " + isLoading);
                        }

                        @Override
                        public void onIsPlayingChanged(boolean isPlaying) {
                            Player.Listener.super.onIsPlayingChanged(isPlaying);
                            Logger.log(TAG, "onIsPlayingChanged: " + isPlaying);
                        }

                        @Override
                        public void onPlaybackStateChanged(int playbackState) {
                            Player.Listener.super.onPlaybackStateChanged(playbackState);
                            // The qualifier is required because Player.Listener declares its own
                            // onPlayerStateChanged(boolean, int), which hides the outer method's
                            // name inside this anonymous class.
                            Mp4ExoPlayer.this.onPlayerStateChanged(playbackState);
                        }

                        @Override
                        public void onPlayerError(@NonNull PlaybackException error) {
                            Player.Listener.super.onPlayerError(error);
                            // Any playback error goes through handlePlayerError, which releases
                            // this player.
                            handlePlayerError();
                        }

                        @Override
                        public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
                            Player.Listener.super.onTimelineChanged(timeline, reason);
                            onTimelineUpdate(timeline, reason);
                        }


                        @Override
                        public void onTracksChanged(@NonNull Tracks tracks) {
                            Player.Listener.super.onTracksChanged(tracks);
                            logTracks(tracks);
                        }
                    };
        }
        return playerListener;
    }

    /**
     * Starts from Util.getUserAgent with a fixed application name, which adds the app version and
     * platform details. When a playlist exists and the custom flag is on, a non-empty configured
     * value is URL-decoded and used, so "My%20Agent" becomes "My Agent". A decode that yields an
     * empty string keeps the default.
     */
    private String buildUserAgent() {
        String user_agent_temp = "EXAMPLE_LIVE_PLAYER_V2";
        user_agent_temp = Util.getUserAgent(context, user_agent_temp);
        String user_agent = user_agent_temp;

        if (playlist != null) {
            boolean isCustomUserAgentYN = UserAgents.customUserAgentEnabled;
            Logger.log("isCustomUserAgentYN: " + isCustomUserAgentYN);
            if (isCustomUserAgentYN) {
                String playlist_userAgent = UserAgents.customUserAgent;
                Logger.log("playlist_userAgent: " + playlist_userAgent);

                if (!Utils.isNullOrEmpty(playlist_userAgent)) {
                    // Decode the userAgent string in UTF-8 encoding
                    String customUserAgent = null;
                    try {
                        customUserAgent = URLDecoder.decode(playlist_userAgent, "UTF-8");
                        if (!Utils.isNullOrEmpty(customUserAgent)) {
                            user_agent = customUserAgent;
                        }
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java platform must support, so this branch does
                        // not run in practice.
                        throw new RuntimeException(e);
                    } catch (IllegalArgumentException e) {
                        // a value that is not valid URL encoding is used as configured
                        user_agent = playlist_userAgent;
                    }
                }
            }
        }
        Logger.log("USER_AGENT: " + user_agent);
        return user_agent;
    }

    /**
     * Defers populatePlayer by 200 ms on initHandler. The runnable clears initHandler before
     * populating, which drops any other queued init or connectivity-check work, so a burst of
     * calls leads to one load.
     */
    private void initPlayer() {
        Logger.log(TAG, "Init Player");
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initHandler.removeCallbacksAndMessages(null);
                initPlayerSafeMode();
            }
        }, 200);
    }

    private void initPlayerSafeMode() {
        Logger.log(TAG, "Init Player In SafeMode");
        populatePlayer();
    }

    private boolean isPlaylistReady() {
        if (playlist != null) {
            // "Ready" means the playlist has stream info. Reporting is skipped otherwise.
            return playlist.hasStreamInfo();
        }
        return false;
    }

    /**
     * Logs duration, position and buffered position in whole seconds, at most once per second: a
     * call at t=5000 ms sets the next allowed time to 6000 ms. A negative, unknown duration is
     * clamped to 0.
     */
    private void logBufferStatus() {
        if ((this.player != null) && (lastBufferLogTime < System.currentTimeMillis())) {
            lastBufferLogTime = System.currentTimeMillis() + 1000;
            Logger.logDebug(TAG, "BUFFER: "
                    + "d: " + (Math.max(0, this.player.getDuration()) / 1000)
                    + ", c: " + (this.player.getCurrentPosition() / 1000)
                    + ", b: " + (this.player.getBufferedPosition() / 1000));
        }
    }

    /**
     * Keeps the screen on while playback is wanted and clears the flag otherwise. It has an effect
     * only when the context is an Activity, and a NullPointerException from a missing window is
     * ignored.
     */
    private void updateKeepScreenOn() {
        try {
            if (this.playWhenReady) {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        } catch (NullPointerException e) {
            // ignore
        }
    }

    /**
     * The failed player is released first so nothing reuses it. With a network present, a device
     * whose vtn_hardware_fire_tv_device resource is true gets a delayed connectivity re-check
     * before the error is reported, while other devices report at once. Without a network, the
     * error is treated as transient and reconnectPlayer retries, which it does only while
     * playWhenReady is true.
     */
    private void handlePlayerError() {
        playbackFailed = true;
        releasePlayer();
        if (Utils.isNetworkAvailable(context)) {
            if (context.getResources().getBoolean(R.bool.vtn_hardware_fire_tv_device)) {
                scheduleFireTvCheck();
            } else {
                Logger.log(TAG, "VALID onError STATE");
                fireErrorCallback();
            }
        } else {
            Logger.log(TAG, "INVALID onError: Internet not available. Reconnecting player");
            reconnectPlayer();
        }
    }

    /**
     * Loads the current media into the existing player. It resolves the subtitle, builds one MP4
     * MediaItem with at most one forced SRT subtitle configuration, registers each listener once
     * and prepares. It runs again on each subtitle choice and reconnect init, so each step must
     * tolerate being repeated on the same player.
     */
    private void populatePlayer() {
        // Player Not Ready
        if (player == null) {
            return;
        }
        Logger.log(TAG, "Populate Player");

        // 2. Subtitle Configurations
        this.statsCollector = new ChunkQueue();
        refreshSubtitle();
        List<MediaItem.SubtitleConfiguration> subtitleConfigurations = new ArrayList<>();
        if (this.subtitleUrl != null) {
            Logger.log(TAG, "Exoplayer2: Subtitle: " + this.subtitleLanguage + " , " + this.subtitleUrl);
            List<MediaItem.SubtitleConfiguration> eligibleSubtitles = Lists.newArrayList(
                    // Single sub
                    new MediaItem.SubtitleConfiguration
                            .Builder(Uri.parse(this.subtitleUrl))
                            .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                            .setLanguage(this.subtitleLanguage)
                            .setSelectionFlags(C.SELECTION_FLAG_FORCED)
                            .setRoleFlags(C.ROLE_FLAG_SUBTITLE)
                            .setLabel(resolveSubtitleLabel(this.subtitleLanguage))
                            .build()
            );
            subtitleConfigurations = eligibleSubtitles;
            // Auto select Language
            if (trackSelector != null && this.subtitleLanguage != null) {
                trackSelector.setParameters(
                        trackSelector
                                .buildUponParameters()
                                .setPreferredTextLanguage(this.subtitleLanguage)
                );
            }

        }

        // 3. Build the media item for Exo Player
        MediaItem mediaItem = null;

        MediaItem.Builder mediaItemBuilder = null;
        mediaItemBuilder =
                new MediaItem.Builder()
                        .setUri(this.mediaUrl)
                        .setMimeType(MimeTypes.APPLICATION_MP4);
        // Subtitle configurations are attached only when a URL was resolved; otherwise the item is
        // plain MP4.
        if (subtitleConfigurations.size() > 0) {
            mediaItemBuilder.setSubtitleConfigurations(subtitleConfigurations);
        }
        mediaItem = mediaItemBuilder.build();

        // 4. Set Media Source on player
        player.setMediaItem(mediaItem);

        // 5. Hide the built-in subtitle view; cue text goes to the event callback
        if (this.playerView != null) {
            if (this.playerView.getSubtitleView() != null) {
                // Cue text is delivered through eventCallback.onSubtitleText in onCues, so the view's
                // own rendering is hidden to avoid drawing the text twice.
                this.playerView.getSubtitleView().setVisibility(View.GONE);
            }
        }

        // 6. Assign further params
        this.playbackFailed = false;
        this.onPlaybackReady();
        this.onPlaybackResumed();
        // Prepares with the current play intent. After construction this is false, so media loads
        // paused until start.
        this.player.setPlayWhenReady(this.playWhenReady);
        // Re-armed so the READY that follows this prepare fires onPrepared.
        this.preparePending = true;

        // 7. Prepare Source
        if (playerListener != null) {
            // Removing before adding keeps a single registration when populatePlayer runs again on
            // the same player.
            player.removeListener(getPlayerListener());
        }
        player.addListener(getPlayerListener());
        if (analyticsListener == null) {
            analyticsListener = createAnalyticsListener();
        }
        // The same remove-then-add pattern for the analytics listener keeps START from being sent
        // twice per first frame.
        player.removeAnalyticsListener(analyticsListener);
        player.addAnalyticsListener(analyticsListener);
        // Loading starts here, and state events from now on reach onPlayerStateChanged.
        player.prepare();

        // Player Log
        Logger.logInfo(TAG, "playWhenReady: " + this.playWhenReady);
    }

    /**
     * Called by start and by each reconnect tick. A missing player is rebuilt by setupPlayer,
     * which queues its own 200 ms load, and a failed last playback queues a further initPlayer one
     * second later. The 200 ms runnable clears initHandler first and drops the one-second one, so
     * start after stop loads once, at about 200 ms.
     */
    private void preparePlayer() {
        Logger.log(TAG, "preparePlayer");
        if (player == null) {
            setupPlayer();
        }

        if (playbackFailed) {
            initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initHandler.removeCallbacksAndMessages(null);
                    initPlayer();
                }
            }, 1000);
        }
    }

    /**
     * Every 5 s while playWhenReady and playbackFailed hold, a tick calls preparePlayer and then
     * schedules the next tick. playbackFailed is cleared only when the delayed populatePlayer
     * runs, so the tick that starts a rebuild always schedules one more. That next tick finds the
     * flag false and ends the loop, unless the rebuilt player failed again in between.
     */
    private void reconnectPlayer() {
        // Retries only while playback is wanted. After pause or stop, or before start, a failure
        // is just logged and nothing reconnects.
        if (playWhenReady && playbackFailed) {
            // Clearing first keeps a single pending tick when errors and timeouts call this
            // repeatedly.
            reconnectHandler.removeCallbacksAndMessages(null);
            reconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.log(TAG, "reconnectPlayer trigger");
                    if (playbackFailed) {
                        Logger.log(TAG, "reconnectPlayer ready");
                        preparePlayer();
                        reconnectPlayer();
                    } else {
                        Logger.log(TAG, "reconnectPlayer trigger fails");
                    }
                }
            }, 5000);
        } else {
            Logger.log(TAG, "reconnectPlayer failed");
        }
    }

    /**
     * Sends position and duration in seconds with the state label whenever the playlist has stream
     * info, whether or not reportStream has succeeded. Reaching ENDED resets the reporter after
     * the final report.
     */
    private void reportPlaybackState() {
        if (!isPlaylistReady()) {
            return;
        } else if (this.reporter == null) {
            return;
        }
        this.reporter.reportProgress(
                getCurrentPosition(),
                getDuration(),
                describeState(playbackState));
        if (playbackState == Player.STATE_ENDED) {
            this.reporter.reset();
        }
    }

    /**
     * Clears the current stats queue, hands the current play intent to the player and releases it.
     * The field is nulled, so the other methods treat the player as gone until setupPlayer runs.
     * The reporter is reset even when no player existed.
     */
    private void releasePlayer() {
        Logger.logInfo(TAG, "releasePlayer");
        if (player != null) {
            if (this.statsCollector != null) {
                this.statsCollector.clear();
            }
            player.setPlayWhenReady(playWhenReady);
            player.release();
            player = null;
            // Any release of a live player marks playback as failed, including stop and
            // setupPlayer. The next start therefore goes through preparePlayer's re-init path.
            playbackFailed = true;
        }
        if (this.reporter != null) {
            this.reporter.reset();
        }
    }

    /**
     * Public APIs
     */
    //------------------------------------------------------------
    public void closeSelectionDialog() {
        PlayerDialogs.dismissAll();
    }

    public void notifyPipMode() {
        if (this.vtnListener != null) {
            this.vtnListener.onVtnVideo_PlayerOnPipMode();
        }
    }

    /**
     * Sets the play intent, then makes sure a player exists; because the media load is delayed, a
     * rebuilt player gets the intent now and again from populatePlayer. The two hooks run only
     * when a player exists, and the resume hook only past position 0.
     */
    public void start() {
        Logger.logInfo(TAG, "start");
        this.playWhenReady = true;
        preparePlayer();
        if (player != null) {
            player.setPlayWhenReady(this.playWhenReady);
            onPlaybackReady();
            if (getCurrentPosition() > 0) {
                onPlaybackResumed();
            }
        }
        updateKeepScreenOn();
    }

    /**
     * Releases the player and stops reconnect ticks. A pending delayed load still runs but finds
     * no player and returns, and the next start rebuilds through preparePlayer.
     */
    public void stop() {
        Logger.logInfo(TAG, "stop");
        this.playWhenReady = false;
        releasePlayer();
        reconnectHandler.removeCallbacksAndMessages(null);
        if (this.streamLogged && this.reporter != null) {
            this.reporter.reset();
        }
        updateKeepScreenOn();
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * The listener is cleared after its first call, so it must be set again to hear about later
     * errors.
     */
    public void setErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setVtnListener(VtnPlayerListener vtnListener) {
        this.vtnListener = vtnListener;
    }

    public void setEventCallback(AdEventListener eventCallback) {
        this.eventCallback = eventCallback;
    }

    public void setPlayInBackground(boolean isPlayInBackground) {
        Logger.log(TAG, "PlayInBg: " + isPlayInBackground);
    }

    /**
     * Affects only the player that exists now; a player built later by setupPlayer does not get
     * this setting. The same holds for setLooping.
     */
    public void setMuted(boolean mute) {
        if (player != null) {
            float volume = mute ? 0f : 1f;
            player.setVolume(volume);
        }
    }

    public void setLooping(boolean loop) {
        if (player != null) {
            player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    /**
     * Takes seconds. Each call posts its own 300 ms runnable, but the first to fire clears the
     * rest and seeks to the latest target: calls at 0 ms for 10 s and at 100 ms for 20 s produce
     * one seek, to 20 s, at 300 ms. While the seek is pending, getCurrentPosition reports the
     * target.
     */
    public void seekTo(int position) {
        this.seekTarget = position;
        this.seekPending = true;
        // Apply the seek target after a short delay
        seekHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekHandler.removeCallbacksAndMessages(null);
                seekPending = false;
                seekLive(seekTarget);
            }
        }, 300);
        // The preview gets the requested position converted to milliseconds.
        maybeShowSeekPreview(position * MS_PER_SECOND);
    }

    /**
     * Maps the resize mode names to AspectRatioFrameLayout constants; an unrecognised name falls
     * back to RESIZE_MODE_FIT.
     */
    public void setResizeMode(String viewSizing) {
        if (this.playerView != null) {
            //RESIZE_MODE_FIT(0)
            //RESIZE_MODE_FIXED_WIDTH(1)
            //RESIZE_MODE_FIXED_HEIGHT(2)
            //RESIZE_MODE_FILL(3)
            //RESIZE_MODE_ZOOM(4)
            switch (viewSizing) {
                case "RESIZE_MODE_FILL": {
                    this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                }
                case "RESIZE_MODE_FIT": {
                    this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
                }
                case "RESIZE_MODE_FIXED_WIDTH": {
                    this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    break;
                }
                case "RESIZE_MODE_FIXED_HEIGHT": {
                    this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    break;
                }
                case "RESIZE_MODE_ZOOM": {
                    this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    break;
                }
                default: {
                    this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                }
            }
        }
    }

    /**
     * stop releases the player, and clearing each handler afterwards drops live timeouts, queued
     * loads, connectivity re-checks and seeks, so no queued callback on these handlers runs later.
     */
    public void release() {
        stop();
        liveBufferHandler.removeCallbacksAndMessages(null);
        stateHandler.removeCallbacksAndMessages(null);
        initHandler.removeCallbacksAndMessages(null);
        reconnectHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        seekHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Buffered position in seconds, never less than getCurrentPosition: 45000 ms buffered with a
     * current position of 30 s gives 45, while a pending seek target of 60 gives 60. Returns 0
     * without a player.
     */
    public int getBufferedPosition() {
        int position = 0;
        if (player != null) {
            position = (int) (Math.max(getCurrentPosition(), player.getBufferedPosition() / MS_PER_SECOND));
        }
        return position;
    }

    /**
     * Position in whole seconds, truncated, so 12999 ms gives 12. The checks run in order: a live
     * placeholder of 1 when live-stream mode has no position, then the pending seek target, then
     * the player's position clamped at 0. A positive position read while READY is also recorded in
     * liveSeekPosition.
     */
    public int getCurrentPosition() {
        logBufferStatus();
        int position = 0;
        if (player != null) {
            position = (int) (player.getCurrentPosition() / MS_PER_SECOND);
        }
        if ((position > 0) && (playbackState == Player.STATE_READY)) {
            liveSeekPosition = position;
        }
        if (position <= 0) {
            if ((liveStreamMode) && (this.playlist != null) && this.playlist.isLive()) {
                return 1;
            }
        }
        if (seekPending) {
            return seekTarget;
        }
        if (playbackState == Player.STATE_READY && isPlaying()) {
            return (player != null) ? Math.max(0, Math.abs(position)) : 0;
        }
        return Math.max(0, position);
    }

    /**
     * Duration in whole seconds, never below the current position: a 100 s item with a pending
     * seek to 130 reports 130. An unknown duration, which the player reports as negative, gives 0,
     * or the placeholder 2 in live-stream mode on a live playlist.
     */
    public int getDuration() {
        int currPosition = getCurrentPosition();
        int position = 0;
        if (player != null) {
            position = (int) (Math.max(0, player.getDuration()) / MS_PER_SECOND);
        }
        if (position <= 0) {
            if ((liveStreamMode) && (this.playlist != null) && this.playlist.isLive()) {
                return 2;
            }
        }

        if (position <= 0) {
            return 0;
        }
        return Math.max(position, currPosition);
    }

    /**
     * In live-stream mode on a live playlist the player may be released, so the caller's intent
     * stands in for the player's state. Otherwise the player's playWhenReady and its isPlaying
     * must both be true.
     */
    public boolean isPlaying() {

        if ((liveStreamMode) && (this.playlist != null) && this.playlist.isLive()) {
            return this.playWhenReady;
        }
        return (player != null) && player.getPlayWhenReady() && player.isPlaying();

    }

    /**
     * Only the play intent changes and the player is kept, unlike stop, so start resumes from the
     * same position.
     */
    public void pause() {
        Logger.logInfo(TAG, "pause");
        this.playWhenReady = false;
        if (player != null) {
            player.setPlayWhenReady(this.playWhenReady);
        }
        // Pausing ends any reconnect loop. A stream that failed while paused stays down until
        // start.
        reconnectHandler.removeCallbacksAndMessages(null);
        updateKeepScreenOn();
        if (this.getCurrentPosition() > 0) {
            onPlaybackResumed();
        }
    }

    public void openTrackSelection() {
        showSubtitleDialog();
    }
}
