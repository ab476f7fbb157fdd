/*
 * Represents one playback scene, either content or an ad, and drives the ad request for ad scenes.
 * initializeWithListener runs once and, depending on a resource flag, either wraps the scene URL
 * directly in a PlaylistItemSource or starts a VAST request through AdRequester, with an optional
 * timeout. The result returns through onAdLoaded or onAdError, which record it in adStarted or
 * adFailed. If this scene is the ScenePlayer's current one, the scene is then loaded and played
 * when playbackEnabled is set. startIfReady starts the player only when playbackEnabled is set
 * and, for ads, only once adStarted is true.
 */
package com.jalnelin.player.controls;

import android.content.Context;
import android.os.Handler;

import app.vast.AdRequestListener;
import app.vast.AdRequester;
import app.vast.VastAd;

import ads.vast.Utils;
import ads.vast.VastErrorCode;
import ads.vast.VtnError;

import com.jalnelin.player.R;
import com.jalnelin.player.playlist.Playlist;

import config.PlaylistItemSource;

import com.jalnelin.lib.VtnLog;

import vast.VastError;
import vast.VastSettings;


import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoPlayer extends PlaybackState implements AdRequestListener {

    /**
     * startIfReady treats any value other than AD, including the constant named type and null, as
     * content.
     */
    public enum ContentType {
        type,
        CONTENT,
        AD,
    }

    /**
     * Set once by initializeWithListener and stays null when initialize(Context) is used; every
     * use below checks it for null first.
     */
    private ScenePlayer listener;

    /**
     * Each URL is pinged during initialization, but only when adFallbackEnabled is set and the
     * list is non-empty.
     */
    public List<String> fallbackUrls;
    public ContentType type;
    public HashMap<String, String> requestParams;
    public boolean contentCompleted;
    public String cookieApiUrl;
    protected int playerState;

    public Playlist playlist;

    public boolean adsEnabled;
    public boolean adStarted;
    protected boolean adFailed;
    /**
     * The VastAd most recently accepted by onAdLoaded.
     */
    protected VastAd adResponse;
    private Context context;
    protected String url;
    protected HashMap<String, String> headers;
    public String selectedUrl;

    protected boolean playbackEnabled;
    protected boolean pendingAd;
    protected boolean discarded;
    private AdRequester adLoader;
    private boolean initialized;
    public PlaylistItemSource adsManager;

    public EventTracker errorReporter;

    /**
     * Holds the delayed ad-timeout check; pending callbacks are cleared before a new one is
     * posted, so at most one is armed.
     */
    private Handler timeoutHandler;
    /**
     * Set only by the timeout runnable, so onAdLoaded can tell a late ad after a timeout from a
     * late ad after an ordinary error.
     */
    private boolean adTimedOut;

    public boolean skippable;
    public int lastPosition;
    public boolean adFallbackEnabled;
    public boolean adRequested;

    /**
     * Wall-clock time of the first fallback ad request; it is replaced only while it is 0 or
     * negative, so the earliest start is kept.
     */
    public long adFallbackStartMs;

    public boolean paused;

    // Per-scene playback flags the ScenePlayer, EventTracker and overlay keep on the scene.
    public boolean pendingStart;
    public boolean replayEnabled;
    public boolean firstQuartileFired;
    public boolean midpointFired;
    public boolean thirdQuartileFired;
    public boolean completeFired;
    public int progressPercent;
    // Set by the cast session once the device reports this item playing.
    public boolean startTracked;
    public int adPosition;
    public int adTotal;

    public VideoPlayer() {
        super();
        adStarted = false;
        playerState = 0;
        adFailed = false;
        playbackEnabled = false;
        initialized = false;
        skippable = false;

        adsEnabled = false;
        lastPosition = 0;
        errorReporter = new EventTracker();

        adFallbackEnabled = false;
        adTimedOut = false;
        adRequested = false;
        adFallbackStartMs = 0;
    }

    /**
     * Only content scenes whose playlist can use the live stream offset report that they need a refresh.
     */
    public boolean needsPlaylistRefresh() {

        if(type == ContentType.CONTENT) {
            if(playlist != null) {
                return playlist.canUseLiveStreamOffset();
            }
        }
        return false;
    }

    /**
     * Subclasses may override this; the base version accepts every player.
     */
    protected boolean shouldStart(config.VideoPlayer p) { return true; }

    /**
     * Only a positive endTime equal to playlist.getPositionDuration() matches. Zero or a negative value
     * never does.
     */
    public boolean matchesSlotEnd(int endTime) {

        // A null playlist also gives false, for example endTime 30 matches only when
        // getPositionDuration() returns 30.
        if(endTime > 0 && playlist != null) {
            if(endTime == playlist.getPositionDuration()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Nothing happens until playbackEnabled is set. An AD scene waits for adStarted, which
     * onAdLoaded or initAdsManager sets; every other type starts at once.
     */
    public void startIfReady(config.VideoPlayer p) {
        if(!playbackEnabled) { return; }
        if(type == ContentType.AD) {
            if(adStarted) {
                p.start();
            }
        }
        else {
            p.start();
        }
    }

    @Override
    public String toString() {
        return type + ", " + playerState + ", " + playbackEnabled + ", " + adFailed;
    }

    /**
     * Same as initializeWithListener with no listener, so load results never drive a ScenePlayer.
     */
    public void initialize(Context ctx) {
        initializeWithListener(ctx, null);
    }

    public void initializeWithListener(Context ctx, ScenePlayer l) {

        // Initialization is one-shot: a second call is ignored, even with a different context or
        // listener.
        if(initialized) { return; }
        context = ctx;
        initialized = true;
        listener = l;

        // The resource flag picks the path. True skips the VAST request and uses the scene URL as
        // the ad tag; false requests and parses the ad here.
        if(ctx.getResources().getBoolean(R.bool.vtn_can_play_all_ads_on_google_ima)) {
            initAdsManager();
        }
        else {
            if(adLoader == null) {
                boolean isDirectedForCFC =
                        ctx.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app);
                // This object receives the result through onAdLoaded or onAdError.
                adLoader = new AdRequester(ctx, this, isDirectedForCFC);
                VastSettings settings = new VastSettings();
                // playlist must already be non-null on this path, because its options supply both
                // the redirect limit and the timeout; url and headers should also be set before
                // this call.
                settings.maxRedirects = playlist.getOptions().getMaxRedirectCount();
                adLoader.requestAds(url, settings, headers);

                if(adFallbackEnabled) {
                    VtnLog.debug("AD_RENDER: loadAd mAdFallbackStartMs before: " + adFallbackStartMs);
                    if (adFallbackStartMs <= 0) {
                        adFallbackStartMs = System.currentTimeMillis();
                        VtnLog.debug("AD_RENDER: loadAd mAdFallbackStartMs after: " + adFallbackStartMs);
                    }
                    if (fallbackUrls != null && fallbackUrls.size() > 0) {
                        Utils.pingAll(fallbackUrls);
                    }
                }

                // Removes any earlier timeout runnable before arming a new one.
                if(timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }

                // Ad timeout is configured in seconds
                long adTimeout = (playlist.getOptions().getAdTimeout()) * 1000;
                // Example: a configured value of 8 gives 8000 ms. Zero or a negative value
                // schedules no timeout.
                if(adTimeout > 0) {
                    VtnLog.debug("AD REQ. AT " + new Date() + " WILL TIMEOUT AT " + new Date(System.currentTimeMillis() + adTimeout));
                    // A Handler built with no Looper binds to the calling thread's Looper, so this
                    // path must run on a thread that has one, such as the main thread.
                    timeoutHandler = new Handler();
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Acts only if neither a loaded ad nor an error has arrived; once
                            // onAdLoaded sets adStarted, the timeout has no effect.
                            if (!adFailed && !adStarted) {
                                VtnLog.debug("AD TIMEOUT");
                                // The flag is set before onAdError so that an ad arriving later is
                                // reported as a session timeout.
                                adTimedOut = true;
                                onAdError(null);
                            }
                        }
                    }, adTimeout);
                }
            }
        }
    }

    /**
     * Used when the all-ads resource flag is set. It marks the ad as started at once, without any
     * VAST response, and gives a PlaylistItemSource the scene URL as its ad tag.
     */
    private void initAdsManager() {

        adStarted = true;
        selectedUrl = url;

        VastAd vastAd = new VastAd(new vast2.VastAd());
        adsManager = new PlaylistItemSource(vastAd);
        adsManager.setAdTagUrl(url);
        selectedUrl = url;

        // The overlay container is attached only when there is a listener with a UI.
        if(listener != null && listener.ui != null) {
            adsManager.setContainer(listener.ui.getAdOverlay());
        }

        // Only the scene the ScenePlayer reports as current is loaded, and playback starts here
        // only if playbackEnabled is already set.
        if(listener != null && listener.isCurrentScene(this)) {
            listener.loadScene();
            if(this.playbackEnabled) {
                listener.playScene(false, true);
            }
        }
    }

    @Override
    public void onAdLoaded(VastAd vastAd) {

        // Duplicate in cases where timeout, then ad arrives.
        // onAdError has set adFailed, so ignore ad load.
        if(adFailed) {
            // A late ad after a timeout is reported as EC_301 with the description "Ad session
            // timeout" and then dropped; after any other error it is dropped without a report.
            if (adTimedOut) {
                VastErrorCode code = VastErrorCode.EC_301;
                VtnError vtnError = VtnError.fromErrorCode(code).setDescription("Ad session timeout");
                errorReporter.trackError(this, vtnError);
            }
            return;
        }

        adResponse = vastAd;
        adStarted = true;
        // The resource flag chooses whether the low-bitrate media file is selected.
        selectedUrl = vastAd.getMediaUrl(
                context != null &&
                context.getResources().getBoolean(R.bool.vtn_ad_select_low_bitrate_media));
        adsManager = new PlaylistItemSource(vastAd);
        // On the all-ads path, a response that is not an IMA ad is swapped for the scene URL as
        // its tag, and selectedUrl follows it.
        if(context.getResources().getBoolean(R.bool.vtn_can_play_all_ads_on_google_ima)) {
            if(!adsManager.isImaAd()) {
                adsManager.setAdTagUrl(url);
                selectedUrl = url;
            }
        }

        if(listener != null && listener.ui != null) {
            adsManager.setContainer(listener.ui.getAdOverlay());
        }

        // Same hand-off as initAdsManager: load the scene if it is current, and play it if
        // playbackEnabled.
        if(listener != null && listener.isCurrentScene(this)) {
            listener.loadScene();
            if(this.playbackEnabled) {
                listener.playScene(false, true);
            }
        }
    }

    @Override
    public void onAdError(VastError error) {
        // Makes onAdLoaded ignore an ad that arrives after an error
        adFailed = true;
        // The ScenePlayer is told with null and zeros, so a timeout and a VAST error look the same
        // to it; the error argument is not read.
        if(listener != null) {
            listener.onError(null, 0, 0);
        }
    }
}
