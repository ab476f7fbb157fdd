/*
 * Plays an ad-only media item through an ExoPlayer with the IMA ads loader attached, and reports
 * what happens to MediaPlayer-style prepared, completion and error listeners and to an ad event
 * listener. Construction builds the player and loader, then posts a delayed init that sets a media
 * item with an empty content URI and the ad tag as its ads configuration, and prepares it. IMA ad
 * events drive the prepared, progress, skip, completion and error callbacks, and a shared
 * terminated flag lets only the first of the skip, all-ads-completed and ad-error paths run.
 * Player errors release the player and then either report an error or, when the network seems
 * down, retry preparation every five seconds while play is wanted. Public getters convert player
 * milliseconds to whole seconds for the caller.
 */
package app.ima;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.WindowManager;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.jalnelin.player.R;
import com.jalnelin.player.controls.AdEventListener;

import ads.vast.Utils;
import app.config.UserAgents;
import app.serverconfig.ServerConfig;
import config.PlaylistItemSource;
import fetch.InternetFetcher;
import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

public class ImaExoPlayer {

    private static final String tag = "IMA_AD_EXO_PLAYER";
    /**
     * Divisor for every millisecond-to-second conversion here; it evaluates to 1000, and Math.max
     * keeps it at least 1 so the divisions can never divide by zero.
     */
    private static final int MILLISECONDS_TO_SECONDS = Math.max(1, 1000);

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so this
     * object must be created on a thread with a looper, and all posted work runs on that thread.
     */
    private final Handler cleanupHandler = new Handler();
    private final Handler initHandler = new Handler();
    private final Handler reconnectHandler = new Handler();
    private final Handler resetHandler = new Handler();
    private final Handler timeoutHandler = new Handler();

    /**
     * Set to null whenever releasePlayer runs, so every use checks for null first.
     */
    private ExoPlayer player;
    private AdEventListener adListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private PlaylistItemSource streamConfig;
    private PlayerView playerView;
    private DefaultHttpDataSource.Factory httpFactory;
    /**
     * Rebuilt by each setupPlayer; the media source factory's provider lambda reads this field
     * when a source is created, so it returns whichever loader is current at that time.
     */
    private ImaAdsLoader adsLoader;

    private String mediaUrl;
    private Context context;
    private boolean streamConfigActive;
    /**
     * Sentinel that matches no Player.STATE_* constant, so the position getters treat the player
     * as not ready until the first state change arrives.
     */
    private int playbackState = -99999;
    /**
     * Play intent set by start, pause and stop; populatePlayer reapplies it to each new player,
     * and reconnectPlayer only retries while it is true.
     */
    private boolean playWhenReady = false;
    /**
     * True after releasePlayer has released an instance or after a player error, and false once
     * populatePlayer sets a new media item; preparePlayer and the reconnect loop use it to decide
     * whether to re-initialise.
     */
    private boolean released = false;
    /**
     * Stays true until the first STATE_READY after each populatePlayer, so that path notifies the
     * prepared listener once per populate.
     */
    private boolean preparing = true;
    private boolean useFixedDuration = false;
    private int fixedDurationSec;
    private int lastKnownPosition;
    /**
     * Shared by onAdSkipped, completePlayback and failPlayback; whichever runs first sets it, and
     * the other two then return at once.
     */
    private boolean terminated = false;
    /**
     * Wall-clock time in milliseconds before which logBufferState stays silent, limiting buffer
     * logs to about one per second.
     */
    private long lastBufferLogTime;

    private Player.Listener playerListener;

    /**
     * Read from a boolean resource in setupPlayer; when true, IMA draws none of its own ad UI and
     * ad pod info is forwarded to the ad listener.
     */
    boolean customAdPodTimer = false;

    /**
     * Calls setupPlayer at once, so the init is already queued 200 ms out; listeners set right
     * after construction are still in place when populatePlayer runs.
     */
    public ImaExoPlayer(
            Context ctx,
            final String mediaUrl,
            PlaylistItemSource streamConfig,
            PlayerView exoPlayerView) {
        this.context = ctx;
        this.streamConfig = streamConfig;
        this.playerView = exoPlayerView;
        this.mediaUrl = mediaUrl;
        this.lastKnownPosition = 0;
        this.streamConfigActive = false;

        setupPlayer();
    }

    /**
     * Releases the ads loader before the player, and sets released only when a player instance
     * actually existed.
     */
    private void releasePlayer() {
        Logger.info(tag, "releasePlayer");
        releaseAdsLoader();
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
            player.release();
            player = null;
            released = true;
        }
    }

    /**
     * Any earlier player is released first, so each call leaves exactly one live player and
     * loader, both bound to the same view.
     */
    private void setupPlayer() {
        releasePlayer();

        Logger.log(tag, "Setup Player: " + tag);
        // Cross-protocol redirects are allowed so an ad tag or media URL that redirects between
        // http and https still loads.
        httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(buildUserAgent())
                .setAllowCrossProtocolRedirects(true);

        // Create media source factory with the ad view provider
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(context)
                .setDataSourceFactory(new DefaultDataSource.Factory(context, httpFactory))
                .setAdsLoaderProvider(config -> adsLoader)
                .setAdViewProvider(playerView);


        ExoPlayer.Builder builder = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory);

        // Picks which loader build is used below, and also controls pod info forwarding in the ad
        // event handlers.
        customAdPodTimer = context.getResources().getBoolean(R.bool.vtn_can_use_customized_ad_pod_timer);

        Logger.log("canUseCustomizedAdPodTimer: " + customAdPodTimer);

        if (customAdPodTimer) {
            // An empty set passed to setAdUiElements asks IMA to render none of its own ad UI
            // elements, leaving pod timing to the listener through onAdPodInfo.
            Set<UiElement> hideUiElements = new HashSet<>();
            adsLoader = new ImaAdsLoader.Builder(context)
                    .setAdEventListener(createAdEventListener())
                    .setAdErrorListener(createAdErrorListener())
                    .setEnableContinuousPlayback(false)
                    .setFocusSkipButtonWhenAvailable(true)
                    .setAdUiElements(hideUiElements)
                    .build();
        } else {
            adsLoader = new ImaAdsLoader.Builder(context)
                    .setAdEventListener(createAdEventListener())
                    .setAdErrorListener(createAdErrorListener())
                    .setEnableContinuousPlayback(false)
                    .setFocusSkipButtonWhenAvailable(true)
                    .build();
        }


        // The IMA extension needs setPlayer on the loader before the player is prepared; prepare
        // only happens later in populatePlayer, so this order holds.
        player = builder.build();
        playerView.setPlayer(player);
        adsLoader.setPlayer(player);

        // Hide the player controller only when the ad is playing
        playerView.setControllerHideDuringAds(true);

        // Loading is deferred by 200 ms rather than done inline, which gives callers time to
        // attach listeners after the constructor returns.
        scheduleInitPlayer();
    }

    /**
     * One-shot: the listener is cleared after the call, so later errors on this path are dropped
     * until setOnErrorListener is called again.
     */
    private void notifyError() {
        if (errorListener != null) {
            errorListener.onError(null, 0, 0);
            errorListener = null;
        }
    }

    /**
     * Clearing initHandler first also cancels any pending init, so a player that errored is not
     * repopulated before the connectivity check decides.
     */
    private void scheduleFireTvCheck() {
        initHandler.removeCallbacksAndMessages(null);
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkFireTvConnection();
            }
        }, 1000);
    }


    /**
     * Trace: at 5 s the runnable sees released true and calls preparePlayer, which rebuilds the
     * player and queues a populate at 200 ms; released is still true, so the recursive call
     * schedules another tick at 10 s. By then populatePlayer has set released false, so that tick
     * logs and stops the loop.
     */
    private void reconnectPlayer() {
        if (!playWhenReady || !released) {
            Logger.log(tag, "reconnectPlayer failed");
            return;
        }

        reconnectHandler.removeCallbacksAndMessages(null);
        reconnectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log(tag, "reconnectPlayer trigger");
                if (!released) {
                    Logger.log(tag, "reconnectPlayer trigger fails");
                    return;
                }

                Logger.log(tag, "reconnectPlayer ready");
                preparePlayer();
                reconnectPlayer();
            }
        }, 5000);
    }

    /**
     * Throttled so frequent position queries do not flood the log; a player duration that is
     * unknown (negative) is clamped to 0, and 12345 ms logs as 12.
     */
    private void logBufferState() {
        if (player == null) return;

        if (lastBufferLogTime >= System.currentTimeMillis()) return;

        lastBufferLogTime = System.currentTimeMillis() + 1 * 1000;
        int duration = (int) (Math.max(0, player.getDuration()) / MILLISECONDS_TO_SECONDS);
        int position = (int) (player.getCurrentPosition() / MILLISECONDS_TO_SECONDS);
        int buffered = (int) (player.getBufferedPosition() / MILLISECONDS_TO_SECONDS);
        Logger.verbose(tag, "BUFFER: d: " + duration + ", c: " + position + ", b: " + buffered);
    }

    /**
     * The library default agent is used unless a stream config exists, the global custom flag is
     * on and the custom value is non-empty. The custom value is URL-decoded, so "My%20Agent"
     * becomes "My Agent"; if decoding leaves it empty the default is kept.
     */
    private String buildUserAgent() {
        String userAgent = Util.getUserAgent(context, "EXAMPLE_LIVE_PLAYER_V2");
        if(streamConfig != null){
            Logger.log("isCustomUserAgentYN: "+ UserAgents.customUserAgentEnabled);
            if(UserAgents.customUserAgentEnabled){
                String playlist_userAgent = UserAgents.customUserAgent;
                Logger.log("playlist_userAgent: " + playlist_userAgent);

                if(!Utils.isNullOrEmpty(playlist_userAgent)){
                    try {
                        playlist_userAgent = URLDecoder.decode(playlist_userAgent, "UTF-8");  // Specify the encoding
                        if(!Utils.isNullOrEmpty(playlist_userAgent)){
                            userAgent = playlist_userAgent;
                        }
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java platform must support, so this branch
                        // cannot be reached in practice.
                        throw new RuntimeException(e);
                    } catch (IllegalArgumentException e) {
                        // a value that is not valid URL encoding is used as configured
                        userAgent = playlist_userAgent;
                    }
                }

            }
        }
        Logger.log("USER_AGENT: " + userAgent);
        return userAgent;
    }

    /**
     * The runnable clears every pending initHandler callback before populating, so if several
     * inits or a ping check are queued, the first to fire cancels the others and populatePlayer
     * runs once.
     */
    private void scheduleInitPlayer() {
        Logger.log("IMA_AD_EXO_PLAYER", "Init Player");
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initHandler.removeCallbacksAndMessages(null);
                initPlayerSafeMode();
            }
        }, 200);
    }

    private void initPlayerSafeMode() {
        Logger.log("IMA_AD_EXO_PLAYER", "Init Player In SafeMode");
        populatePlayer();
    }

    /**
     * Returns silently when the player is gone, for example when stop ran before the delayed init
     * fired.
     */
    private void populatePlayer() {
        if (player == null) return;

        Logger.log("IMA_AD_EXO_PLAYER", "Populate Player");
        if (adListener != null) {
            adListener.onMediaPreparing();
        }

        // The content URI is empty and the ad tag URL rides in the ads configuration, so the ads
        // loader supplies everything that plays.
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri("") // Empty URI since we're only playing ads
                .setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(
                        Uri.parse(mediaUrl) // VAST/VPAID ad tag URL
                ).build())
                .build();

        player.setMediaItem(mediaItem);
        // Cleared here rather than at prepare time; the reconnect loop reads this to see that a
        // fresh player has been populated.
        released = false;
        player.setPlayWhenReady(playWhenReady);
        preparing = true;
        // The player listener is a single cached instance, so removing it before adding keeps it
        // registered once when populate runs again on the same player.
        if (playerListener != null) {
            player.removeListener(getPlayerListener());
        }
        player.addListener(getPlayerListener());
        player.addAnalyticsListener(createAnalyticsListener());
        player.prepare();
        Logger.info(tag, "playWhenReady: " + playWhenReady);
    }

    /**
     * When the player is null, setupPlayer rebuilds it and queues a 200 ms init; when released is
     * also true, another init is queued at 1000 ms, but the 200 ms runnable clears it first, so
     * only one populate happens.
     */
    private void preparePlayer() {
        Logger.log(tag, "preparePlayer");

        if (player == null) {
            setupPlayer();
        }

        if (released) {
            initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initHandler.removeCallbacksAndMessages(null);
                    scheduleInitPlayer();
                }
            }, 1000);
        }
    }

    /**
     * Released is set before releasePlayer so the reconnect checks see it even if the player was
     * already null.
     */
    private void handlePlayerError() {
        released = true;
        releasePlayer();

        if (Utils.isNetworkAvailable(context)) {

            // On devices where this resource flag is set, a ping fetch decides between reporting
            // the error and reconnecting, instead of the local network check alone.
            boolean isAmazonFireTv = context.getResources().getBoolean(R.bool.vtn_hardware_fire_tv_device);
            if (isAmazonFireTv) {
                scheduleFireTvCheck();
            } else {
                Logger.log(tag, "VALID onError STATE");
                notifyError();
            }
        } else {
            Logger.log(tag, "INVALID onError: Internet not available. Reconnecting player");
            // The reconnect loop only starts if start has set playWhenReady; otherwise the error
            // is neither reported nor retried.
            reconnectPlayer();
        }
    }


    /**
     * Any IMA ad error ends playback through failPlayback, with no retry.
     */
    private AdErrorEvent.AdErrorListener createAdErrorListener() {
        return new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Logger.log("GOOGLE_IMA", "Ad Error: " + adErrorEvent.getError().getMessage());
                Logger.log("GOOGLE_IMA", "Ad getErrorCode: " + adErrorEvent.getError().getErrorCode());
                Logger.log("GOOGLE_IMA", "Ad getErrorType: " + adErrorEvent.getError().getErrorType());
                failPlayback();
            }
        };
    }

    private AdEvent.AdEventListener createAdEventListener() {
        return new AdEvent.AdEventListener() {
            @Override
            public void onAdEvent(AdEvent adEvent) {
                Logger.debug("ImaExample", "Event: " + adEvent.getType());
                // Each ad event is logged, then skip, click, tap, progress, completion and load
                // events are routed; all other types are ignored.
                switch (adEvent.getType()) {

                    case SKIPPED:
                        onAdSkipped();
                        break;
                    case CLICKED:
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                        break;
                    case TAPPED:
                        if (adListener != null) {
                            adListener.showUiLayoutAndAutoHide();
                        }
                        break;

                    case STARTED:
                    case FIRST_QUARTILE:
                    case MIDPOINT:
                    case THIRD_QUARTILE:
                    case COMPLETED:
                        handleAdProgress(adEvent, adEvent.getType());
                        break;

                    // The null check makes this one-shot: the loader is released and nulled before
                    // completePlayback, so a repeated event does nothing and releasePlayer later
                    // finds no loader.
                    case ALL_ADS_COMPLETED:
                        if (adsLoader != null) {
                            adsLoader.setPlayer(null);
                            adsLoader.release();
                            adsLoader = null;
                            completePlayback();
                        }
                        break;

                    case LOADED: {
                        // Both this path and the first STATE_READY call notifyPrepared, so the
                        // prepared listener can be called more than once for one media item.
                        notifyPrepared();
                        AdPodInfo adPodInfo = adEvent.getAd().getAdPodInfo();
                        if (customAdPodTimer && adPodInfo != null) {
                            if (adListener != null) {
                                adListener.onAdPodInfo(adPodInfo);
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }


    /**
     * Each progress event becomes a percentage just past its boundary: STARTED 1, FIRST_QUARTILE
     * 26, MIDPOINT 51, THIRD_QUARTILE 76, COMPLETED 100. Nothing is reported without an ad
     * listener, and pod info is resent with each event when the custom pod timer is on.
     */
    private void handleAdProgress(AdEvent adEvent, AdEvent.AdEventType pEvent) {
        int percent;
        if (pEvent == null) return;
        if (adListener != null) {
            switch (pEvent) {
                case STARTED:
                    percent = 1;
                    break;
                case FIRST_QUARTILE:
                    percent = 26;
                    break;
                case MIDPOINT:
                    percent = 51;
                    break;
                case THIRD_QUARTILE:
                    percent = 76;
                    break;
                case COMPLETED:
                    percent = 100;
                    break;
                default:
                    percent = 0;
                    break;
            }
            adListener.onAdPosition(percent);
            AdPodInfo adPodInfo = adEvent.getAd().getAdPodInfo();
            if (customAdPodTimer && adPodInfo != null) {
                adListener.onAdPodInfo(adPodInfo);
            }
        }
    }

    /**
     * Fetches the server config ping URL; a successful response counts as a real playback error,
     * and a failed fetch is treated as lost connectivity and starts the reconnect loop.
     */
    private void checkFireTvConnection() {
        Logger.log(tag, "Checking For Internet Connection On Fire TV to process Player Error State");
        new InternetFetcher(context) {
            @Override
            protected void onFetchSuccess(String respone) {
                Logger.log(tag, "VALID onError STATE in Amazon Fire Device");
                notifyError();
            }

            @Override
            protected void onFetchError() {
                Logger.log(tag, "INVALID onError: Internet not available on Amazon Fire Device. Reconnecting player");
                reconnectPlayer();
            }
        }.fetch(ServerConfig.getPingTxtUrl(context));
    }

    /**
     * Runs only when an ad listener is set; it reports the skip and stops everything, but does not
     * call the completion listener.
     */
    private void onAdSkipped() {
        if (adListener != null) {
            if (terminated) return;
            terminated = true;
            adListener.onAdSkipped();
            stopAndClearHandlers();
        }
    }

    /**
     * Releases the player and its loader before calling the completion listener.
     */
    private void completePlayback() {

        if (terminated) return;
        terminated = true;
        releasePlayer();

        if (completionListener != null) {
            completionListener.onCompletion(null);
        }
    }
    /**
     * Releases only the ads loader and leaves the player alive; unlike notifyError, the error
     * listener is not cleared after this call.
     */
    private void failPlayback() {
        if (terminated) return;
        terminated = true;

        if (adsLoader != null) {
            adsLoader.setPlayer(null);
            adsLoader.release();
            adsLoader = null;
        }

        if (errorListener != null) {
            errorListener.onError(null, 0, 0);
        }
    }


    private void notifyPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(null);
        }
    }

    /**
     * A new instance is created for each populatePlayer call; it only logs the playback position
     * when the first frame is rendered.
     */
    private AnalyticsListener createAnalyticsListener() {
        return new AnalyticsListener() {

            @Override
            public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
                AnalyticsListener.super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
                Logger.log(tag, "RENDERED_FIRST_FRAME : ms" + eventTime.currentPlaybackPositionMs);
            }
        };
    }

    /**
     * Created lazily and then cached, so populatePlayer can remove and re-add the very same
     * object.
     */
    private Player.Listener getPlayerListener() {
        if (playerListener == null) {
            playerListener = new Player.Listener() {
                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                    Player.Listener.super.onIsLoadingChanged(isLoading);
                    Logger.verbose(tag, "onIsLoadingChanged: " + isLoading);
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Logger.log(tag, "onIsPlayingChanged: " + isPlaying);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    Player.Listener.super.onPlaybackStateChanged(state);
                    handlePlaybackState(state);
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    Logger.log(tag, "onPlayerError: " + error.getLocalizedMessage());
                    handlePlayerError();
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Player.Listener.super.onTimelineChanged(timeline, reason);
                    onTimelineUpdated(timeline, reason);

                }
            };
        }

        return playerListener;
    }

    /**
     * Records the state for the position getters; STATE_ENDED calls the completion listener
     * without checking terminated, and only the first STATE_READY after a populate notifies
     * prepared.
     */
    private void handlePlaybackState(int state) {
        String msg = "onPlayerStateChanged: " + playWhenReady + "," + state + "=";
        playbackState = state;
        switch (state) {
            case Player.STATE_IDLE:
                Logger.log(tag, msg + "IDLE");
                break;

            case Player.STATE_ENDED:
                if (completionListener != null) {
                    completionListener.onCompletion(null);
                }
                Logger.log(tag, msg + "ENDED");
                break;

            case Player.STATE_BUFFERING:
                Logger.log(tag, msg + "BUFFERING");
                break;

            case Player.STATE_READY:
                if (preparing) {
                    preparing = false;
                    notifyPrepared();
                }
                Logger.log(tag, msg + "READY");
                break;

            default:
                Logger.log(tag, msg + "UNKNOWN");
                break;
        }
        logBufferState();
    }

    private void onPlaybackStarted() {
    }

    private void onPlaybackResumed() {
    }

    private void onTimelineUpdated(Timeline timeline, int reason) {
    }

    /**
     * Acts only for an Activity context: the keep-screen-on flag is added while play is wanted and
     * cleared otherwise; a NullPointerException, such as from a null window, is swallowed.
     */
    private void setKeepScreenOn() {
        try {
            if (playWhenReady && (context != null) && (context instanceof Activity)) {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if ((context != null) && (context instanceof Activity)) {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * The ad container's child views are removed before release so no ad views stay attached to
     * the player view.
     */
    private void releaseAdsLoader() {
        if (adsLoader != null) {
            if (adsLoader.getAdDisplayContainer() != null) {
                adsLoader.getAdDisplayContainer().getAdContainer().removeAllViews();
            }
            adsLoader.release();
            adsLoader.setPlayer(null);
            adsLoader = null;
        }
    }

    /**
     * preparePlayer runs first so a released player is rebuilt and re-initialised before the play
     * flag is applied.
     */
    public void start(){
        Logger.info(tag, "start");
        playWhenReady = true;
        preparePlayer();
        if (player        != null){
            player.setPlayWhenReady(playWhenReady);
            onPlaybackStarted();
            if (getCurrentPositionSec() > 0) { onPlaybackResumed(); }
        }
        setKeepScreenOn();
    }
    /**
     * Releases the player and cancels the reconnect loop; a pending init can still fire, but
     * populatePlayer then returns because the player is null.
     */
    public void stop(){
        Logger.info(tag, "stop");
        playWhenReady = false;
        releasePlayer();
        reconnectHandler.removeCallbacksAndMessages(null);
        setKeepScreenOn();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }

    /**
     * Unknown names fall back to RESIZE_MODE_FIT; a null name throws NullPointerException from the
     * string switch.
     */
    public void setResizeModeByName(String resizeMode){

        if(playerView != null){
            switch (resizeMode) {
                case "RESIZE_MODE_FIT":
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
                case "RESIZE_MODE_FILL":
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case "RESIZE_MODE_ZOOM":
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    break;
                case "RESIZE_MODE_FIXED_WIDTH":
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    break;
                case "RESIZE_MODE_FIXED_HEIGHT":
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    break;
                default:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
            }
        }
    }

    public void setPlayInBackground(boolean playInBackground){
        Logger.log(tag, "PlayInBg: " + playInBackground);
    }

    public void setMuted(boolean doMute){
        if (player != null){
            // Volume is set to 0 when muted and to full (1) otherwise.
            player.setVolume(doMute? 0: 1);
        }
    }

    public void setLooping(boolean loop){
        if (player != null){
            // REPEAT_MODE_ONE repeats the current item when looping is on.
            player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    /**
     * After stop, every handler is cleared so no init, reconnect or ping callback fires later.
     */
    public void stopAndClearHandlers() {
        stop();

        cleanupHandler.removeCallbacksAndMessages(null);
        resetHandler.removeCallbacksAndMessages(null);
        initHandler.removeCallbacksAndMessages(null);
        reconnectHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Never reports less than the current position: a current 10 s with 8400 ms buffered returns
     * 10.
     */
    public int getBufferedPositionSec() {
        if(player != null) {
            return (int) Math.max(getCurrentPositionSec(), player.getBufferedPosition() / MILLISECONDS_TO_SECONDS);
        }
        return 0;
    }

    /**
     * Also calls the throttled buffer log. A live stream that is active reports at least 1 when
     * the position is 0 or less; otherwise a negative position is clamped to 0, and 2500 ms
     * returns 2.
     */
    public int getCurrentPositionSec() {
        logBufferState();
        int position = (player != null) ? (int) (player.getCurrentPosition() / MILLISECONDS_TO_SECONDS) : 0;
        if (position > 0 && playbackState == Player.STATE_READY) {
            lastKnownPosition = position;// Save last known good position
        }
        if (position <=0 && streamConfigActive && streamConfig != null && streamConfig.isLive()) {
            return 1; // Live streams report at least one second
        }
        if (useFixedDuration) {
            return fixedDurationSec;
        } else if (playbackState == Player.STATE_READY && isPlaying()){
            return (player != null) ? Math.max(0, Math.abs(position)) : 0;
        } else {
            return Math.max(0, position);
        }
    }

    /**
     * A live stream with no known duration reports 2, one more than the live position floor of 1.
     * Otherwise an unknown duration gives 0, and a known one never falls below the position: a 30
     * s duration with a 31 s position returns 31.
     */
    public int getDurationSec() {
        int position = getCurrentPositionSec();

        int duration = (player != null) ? (int) (Math.max(0, player.getDuration()) / MILLISECONDS_TO_SECONDS) : 0;
        if (duration <=0 && streamConfigActive && streamConfig != null && streamConfig.isLive()) {
            return 2; // Live streams report a duration of two seconds
        } else if(duration <= 0) {
            return 0;
        } else {
            return Math.max(duration, position);
        }
    }

    /**
     * A live stream that is active reports the play intent; otherwise both the player's play flag
     * and its actual playing state must be true.
     */
    public boolean isPlaying() {
        if (streamConfigActive && streamConfig != null && streamConfig.isLive()) {
            return playWhenReady;
        }
        return (player != null) && (player.getPlayWhenReady() && player.isPlaying());
    }

    /**
     * Keeps the player and its position, and cancels any pending reconnect so playback does not
     * restart on its own.
     */
    public void pause() {
        Logger.info(tag, "pause");
        playWhenReady = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        reconnectHandler.removeCallbacksAndMessages(null);
    }
}
