/*
 * Drives ad insertion around one playlist item's queue of scenes. buildScenes queues pre-roll,
 * content and post-roll scenes, arms a one-shot mid-roll and resets timed ad slots. Playback ticks
 * fire the mid-roll once content passes 50%, playback start checks the timed slots, and a polling
 * AdMarkerHandler opens live ad breaks while markers report ad status. Each insertion path pushes
 * new VideoPlayer scenes at index 0 of the inherited scenes list and pauses the old head, then
 * reloads and plays only if the old head was playing. Cast broadcasts toggle the cast button, and
 * destroy unregisters the receiver and stops the socket manager and the poller.
 */
package com.jalnelin.player.controls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import app.ads.AdMarker;
import app.ads.AdMarkerHandler;
import app.ads.AdMarkerListener;
import app.vast.VastAd;
import ads.vast.Utils;
import com.jalnelin.ad.VtnAdListener;
import com.jalnelin.cast.CastUtil;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import config.PlaylistItemSource;
import logging.Logger;
import com.jalnelin.player.playlist.PollConfig;
import com.jalnelin.player.playlist.AdSlot;
import com.jalnelin.player.playlist.AdSlotParser;
import com.jalnelin.player.playlist.AdSource;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;
import socket.SocketManager;
import vast.VastError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class VideoDirector extends ScenePlayer {
    private final String                 logTag="VID_DIRECTOR";
    private final String                 castAppId;
    /**
     * Kept so the anonymous VideoPlayer subclass in createLiveAdBreak can call the director's
     * playScene, because inside that class `this` is the scene.
     */
    private final VideoDirector          selfRef;
    /**
     * Set by applyAdSlots; when false, onPlaybackStarted skips all slot checks.
     */
    private boolean                      adSlotsActive;
    /**
     * Both mid-roll flags are set together by setupMidRollAdHandle. onPlaybackTick clears
     * midRollEnabled and triggerMidRollAd clears midRollPending, so the mid-roll fires at most
     * once per buildScenes.
     */
    private boolean                      midRollEnabled;
    private boolean                      midRollPending;
    private SocketManager adScheduler;
    private AdMarkerHandler adLoader;
    private PollConfig adTagSource;
    private AdSlotParser adSlotGroup;
    /**
     * Slots that have already been played, matched by their start value. applyAdSlots clears the
     * list on every rebuild.
     */
    private List<AdSlot> consumedAdSlots = new ArrayList<>();
    /**
     * Created lazily on the first check and reused afterwards. Its values are overwritten on every
     * tick or start check.
     */
    private ProgressTracker progress;

    /**
     * Most recent marker delivered by the poller, which is read by handleLoadedAd.
     */
    private AdMarker loadedAd;
    /**
     * A live break ends when a marker with false status clears this flag, or when the clock passes
     * breakEndTime, whichever comes first.
     */
    private boolean  inAdBreak = false;
    private long     breakEndTime;
    /**
     * createLiveAdBreak takes scenes from the front of this pool before it builds new ones.
     */
    private List<VideoPlayer> liveAdPool = new ArrayList<>();

    /**
     * The break counts only while the flag is set and its end time is still ahead. For example, a
     * break begun with 300 seconds reads as inactive 300000 ms later even if no closing marker has
     * arrived.
     */
    private boolean isAdBreakActive() {
        return inAdBreak &&
                breakEndTime > System.currentTimeMillis();
    }


    /**
     * Called for every marker the poller delivers. A true status opens a break, and a false status
     * during a break closes it.
     */
    private void handleLoadedAd(){
  /*
    If there is no existing ad break and current ad status is true
    Determine ad requests
   */
        if(loadedAd!=null){
            Logger.log("AD_BREAK: "+this.loadedAd.isAdStatus());
            if (this.loadedAd.isAdStatus()) {
                // Repeated true markers during an open break are ignored, so breaks never stack.
                if(!isAdBreakActive()) {
                    // Opens a five-minute window, measured as 300 seconds.
                    beginLiveAdBreak(300);

                    // The first call adds one ad, and the loop that starts at 1 adds the rest.
                    // With getAdCount() of 3, the loop runs for i = 1 and 2, giving three ads,
                    // each pushed to index 0. If the first call returns false, no more are added
                    // and playback is left untouched.
                    if(createLiveAdBreak(false)) {
                        for (int i = 1; i < playlist.getPollSettings().getAdCount(); i++) {
                            createLiveAdBreak(false);
                        }

                        // The current scene is paused, the new head is loaded and then played.
                        this.pauseInternal(false, true);
                        this.loadScene();
                        this.playScene(false, true);
                    }
                }

            } else if (inAdBreak) {
                // The flag is cleared before posting, so onBeforeLoad stops pushing more live ads.
                inAdBreak = false;
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked on the UI thread because a new true marker may reopen the
                        // break before this runnable runs. In that case the ad scene is not
                        // advanced.
                        if (!inAdBreak) {
                            advanceAdScene();
                        }
                    }
                });
            }
        }
    }

    /**
     * With no poll settings or disabled poll settings, adLoader stays null, which destroy tolerates.
     */
    private void setupAdLoader() {
        if (!playlist.hasPollSettings()) {
            return;
        }

        if (!playlist.getPollSettings().isEnabled()) {
            return;
        }

        // The poll settings are kept for the marker URL and refresh interval.
        this.adTagSource = playlist.getPollSettings();
        this.adLoader = new AdMarkerHandler(context);

        this.adLoader.setAdMarkerUrl(adTagSource.getAdMarkerUrl())
                .setRefreshInterval(adTagSource.getRefreshInterval())
                .setListener(new AdMarkerListener() {
                    @Override
                    public void onAdMarker(AdMarker marker) {
                        // The marker is stored before it is handled, because handleLoadedAd reads
                        // the field rather than a parameter.
                        loadedAd = marker;
                        handleLoadedAd();
                    }
                });
        this.adLoader.start();
    }

    private BroadcastReceiver castReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the "message" extra is inspected, and any other message value is ignored.
            String message = intent.getStringExtra("message");
            android.util.Log.d("VID_DIRECTOR", "Got message: " + message);

            if ("MSG_CAST_DEVICE_AVAILABLE".equals(message)) {
                // A broadcast can arrive when no overlay is attached, so it is dropped in that
                // case.
                if (ui == null) {
                    return;
                }

                // View.post runs the visibility change on the view's UI thread, whichever thread
                // delivered the broadcast.
                ui.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        ui.getContentView().findViewById(R.id.vtn_btn_cast).setVisibility(View.VISIBLE);
                    }
                });
            } else if ("MSG_NO_CAST_DEVICE_ON_NETOWRK".equals(message)) {
                if (ui == null) {
                    return;
                }

                ui.getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        ui.getContentView().findViewById(R.id.vtn_btn_cast).setVisibility(View.INVISIBLE);
                    }
                });
            }

        }
    };

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered. Swallowing it
     * lets destroy call this method whether or not registration happened.
     */
    public void unregisterCastReceiver() {
	    try {
        	context.unregisterReceiver(castReceiver);
	     } catch (IllegalArgumentException e) { }
    }

    public void registerCastReceiver() {
        // Android 13 (API 33) and later take an export flag. RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app, and older versions use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             context.registerReceiver(castReceiver, new IntentFilter("VTN_INTENT_FILTER_CAST_EVENTS"), Context.RECEIVER_NOT_EXPORTED);
        } else {
             context.registerReceiver(castReceiver, new IntentFilter("VTN_INTENT_FILTER_CAST_EVENTS"));
        }
    }

    private void setupCastButton() {
        // The button stays hidden until a device-available broadcast shows it. The receiver is
        // registered before the cast service starts, so messages sent at startup can reach it. ui
        // must be non-null here.
        ui.getContentView().findViewById(R.id.vtn_btn_cast).setVisibility(View.INVISIBLE);
        registerCastReceiver();

        CastUtil.startCastService(context, castAppId);

        ui.getContentView().findViewById(R.id.vtn_btn_cast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt needs an Activity's FragmentManager, which exists from HONEYCOMB
                // onward. With any other context, a click does nothing.
                if (context instanceof Activity && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // Playback is paused before the cast prompt is shown.
                    pauseInternal(true, false);
                    CastUtil.showCastPrompt(((Activity)context).getFragmentManager(),
                            playlist.getKey(),
                            playlist.getTitle(),
                            playlist.getPosterUrl());
                }
            }
        });
    }

    private void setupAdScheduler() {
        // Runs only when the playlist carries ad-break settings. The manager is given the playlist
        // and player with an empty listener, and destroy disconnects it.
        if (!playlist.hasAdBreakSettings()) {
            return;
        }

        adScheduler = new SocketManager(playlist, player, new SocketManager.ConnectionListener() {
        });
    }


    private void triggerMidRollAd() {
        if (playlist == null) {
            return;
        }
        // Pending is cleared up front, so the mid-roll cannot fire again even when the playlist
        // turns out to have no mid-roll.
        midRollPending = false;
        Logger.log(logTag, "MID_ROLL: triggerMidRollAd");
        // The play state is copied from the current head. With an empty queue it defaults to
        // false, so inserted ads load without playing.
        boolean isInPlayState = (scenes.size() > 0) ? scenes.get(0).playbackEnabled : false;

        Logger.log(logTag, "MID_ROLL: isInPlayState: pre: " + isInPlayState);

        if (playlist.hasMidroll()) {
            if (playlist.getMidrollTrigger().hasAdSources()) {
                List<AdSource> sources = playlist.getMidrollTrigger().getAdSources();
                if (sources != null) {
                    // Each source is inserted at index 0, walking the list backwards, so the first
                    // source plays first. Every ad scene here copies the pre-insert play state.
                    for (int i = sources.size() - 1; i >= 0; i--) {
                        AdSource source = sources.get(i);
                        if (source != null) {
                            VideoPlayer scene = new VideoPlayer();
                            scene.url = source.getUrl();
                            scene.playlist = playlist;
                            scene.type = VideoPlayer.ContentType.AD;
                            scene.playerState = 0;
                            scene.adStarted = false;
                            scene.adFallbackEnabled = true;
                            scene.fallbackUrls = source.getBeacons();
                            scene.cookieApiUrl = source.getCookieUrl();
                            scene.requestParams = source.getParamMap();
                            scene.playbackEnabled = isInPlayState;

                            // The head is paused before each insert, so the content scene that was
                            // playing is paused before the first ad lands in front of it.
                            pauseInternal(true, true);
                            scenes.add(0, scene);
                        }

                    }
                }
            } else {
                // For a trigger without ad sources, a single ad scene is built from the trigger's
                // own URL, with no fallback data.
                VideoPlayer scene = new VideoPlayer();
                scene.url = playlist.getMidrollTrigger().getUrl();
                scene.playlist = playlist;
                scene.type = VideoPlayer.ContentType.AD;
                scene.playerState = 0;
                scene.adStarted = false;
                scene.playbackEnabled = isInPlayState;

                pauseInternal(true, true);
                scenes.add(0, scene);
            }

            // Loads the new head ad scene. Playback starts only if the old head was playing.
            loadScene();

            if (isInPlayState) {
                playScene(true, false);
            }

            Logger.log(logTag, "MID_ROLL: isInPlayState: post: " + isInPlayState);
        }
    }

    private void applyAdSlots(Playlist playlist) {
        // This local shadows the field and is assigned to it at the end, so the field is null
        // whenever the playlist has no slotted ads.
        AdSlotParser adSlotGroup = null;
           if (playlist.hasSlottedAds()) {
            adSlotsActive = true;

            // Consumed slots are reset on every apply, so slots play again on replay. When no
            // slotted ads are present, adSlotGroup becomes null and slot checks stop.
            if (consumedAdSlots != null) {
                consumedAdSlots.clear();
            }

            if (consumedAdSlots != null) {
                Logger.log("ConsumedAdSlots count: " + consumedAdSlots.size());
            }

            adSlotGroup = playlist.getSlottedAds();

        } else {
            adSlotsActive = false;
            if (consumedAdSlots != null)
                consumedAdSlots.clear();
        }

        this.adSlotGroup = adSlotGroup;
    }

    /**
     * Inserts one slot's ads ahead of the content scene, in their listed order. A slot with null
     * or empty urls leaves playback untouched, and nothing is paused.
     */
    private void handleAdSlot(AdSlot adSlot) {
        if (playlist == null) {
            return;
        }
        Logger.log("AD_SLOT: "+ "start" + adSlot.start+" | "+"end" + adSlot.end);
        // Read before any insert, so it reflects the content scene that was playing.
        boolean isInPlayState = (scenes.size() > 0) ? scenes.get(0).playbackEnabled : false;

        Logger.log(logTag, "AD_SLOT: isInPlayState: pre: " + isInPlayState);
        if (null != adSlot.urls && adSlot.urls.size() > 0) {
            pauseInternal(true, true);

            // With fillable ads, the ad sources and their fallback data are used. Otherwise each
            // plain URL in the slot becomes its own ad scene.
            if (adSlot.hasFillableAd()) {
                List<AdSource> sources = adSlot.getAds();
                if (sources != null) {
                    // Walking the list backwards and inserting each item at index 0 restores the
                    // listed order. For sources [A, B, C], C goes in first, then B, then A, giving
                    // A, B, C. Only A copies the play state, and B and C keep their default.
                    for (int i = sources.size() - 1; i >= 0; i--) {
                        AdSource source = sources.get(i);
                        if (source != null) {
                            VideoPlayer scene = new VideoPlayer();
                            scene.url = source.getUrl();
                            scene.playlist = playlist;
                            scene.type = VideoPlayer.ContentType.AD;
                            scene.playerState = 0;
                            scene.adStarted = false;
                            scene.adFallbackEnabled = true;
                            scene.fallbackUrls = source.getBeacons();
                            scene.cookieApiUrl = source.getCookieUrl();
                            scene.requestParams = source.getParamMap();

                            if (i == 0) {   // only play first ad item
                                scene.playbackEnabled = isInPlayState;
                            }

                            Logger.log(logTag, "AD_SLOT: AD: " + i + " :" + scene.url);
                            scenes.add(0, scene);
                        }
                    }
                }
            } else {
                for (int i = adSlot.urls.size() - 1; i >= 0; i--) {
                    String url = adSlot.urls.get(i);
                    // Null or empty URLs are skipped, so they add no scene.
                    if (!Utils.isNullOrEmpty(url)) {
                        VideoPlayer scene = new VideoPlayer();
                        scene.url = url;
                        scene.playlist = playlist;
                        scene.type = VideoPlayer.ContentType.AD;
                        scene.playerState = 0;
                        scene.adStarted = false;

                        if (i == 0) {   // only play first ad item
                            scene.playbackEnabled = isInPlayState;
                        }
                        scenes.add(0, scene);
                    }

                }
            }
            loadScene();

            if (isInPlayState) {
                playScene(true, false);
            }
        }
    }

    public VideoDirector(
        Context                   context,
        Playlist                  playlist,
        config.VideoPlayer    player,
        PlayerControlsOverlay     ui,
        VtnPlayerListener         listener,
        VtnFullscreenListener     fullscreenListener,
        VtnUiController           uiController,
	    VtnAdListener             adListener,
        String                    castAppId,
        boolean                   returnFromBackground
    ) {
        super(context,
              playlist,
              player,
              ui,
              listener,
              fullscreenListener,
              uiController,
              adListener,
              returnFromBackground);

        // Assigned before the setup calls below, because the ad scenes built later refer to it.
        selfRef = this;
        this.castAppId = castAppId;

        if (playlist.hasAdBreakSettings()) {
            setupAdScheduler();
        } else {
            if (null != adScheduler)
                adScheduler.disconnect();
        }

        // setupAdLoader repeats this check and also requires the poll settings to be enabled.
        if (playlist.hasPollSettings()) {
         setupAdLoader();
        }
        setupCastButton();
    }

    /**
     * While a live break is active and the head about to load is ordinary content, another live ad
     * is pushed in front of it. Content stays blocked until the window expires or a false marker
     * arrives. Live ad scenes are excluded, so an ad does not get an ad stacked on top of it.
     */
    @Override
    protected void onBeforeLoad() {
        super.onBeforeLoad();

        if (!playlist.hasAdBreakSettings()) {
            return;
        }

        if(isAdBreakActive()){
            VideoPlayer scene = (scenes.size() > 0) ? scenes.get(0) : null;
            if(scene != null){
            if ((scene.type == VideoPlayer.ContentType.CONTENT) && !scene.liveAd) {
                createLiveAdBreak(false);
            }
            }
        }
    }


    private void beginLiveAdBreak(int breakSeconds) {

        this.inAdBreak = true;
        // Computed in milliseconds. For example, 300 seconds becomes now plus 300000.
        this.breakEndTime =
                System.currentTimeMillis() + (breakSeconds * 1000);

        Logger.log(logTag, "LIVE AD BREAK: " +
                inAdBreak + ", AUTO END AT " +
                new Date(breakEndTime));
    }

    /**
     * Returns true only when a scene was placed at the head of the queue, either taken from the
     * pool or newly built. When prefetch is set, the scene is only initialized and false is
     * returned. The scene then inserts itself from onAdLoaded if the break is still active when
     * the ad arrives.
     */
    private boolean createLiveAdBreak(boolean prefetch) {
        if (!playlist.hasPollSettings()) {
            return false;
        }

        // A live ad inherits the play state of whatever is currently at the head.
        boolean isInPlayState = (scenes.size() > 0) ? scenes.get(0).playbackEnabled : false;
        if (playlist.hasPollSettings()) {
            Logger.logDebug(logTag, "createLiveAdBreak: " + prefetch);
            if (liveAdPool.size() > 0) {
                VideoPlayer scene = liveAdPool.remove(0);
                scene.playbackEnabled = isInPlayState;
                scenes.add(0, scene);
                return true;
            } else {
                VideoPlayer scene = new VideoPlayer() {
                    @Override
                    public void onAdLoaded(VastAd aVastAd) {
                        super.onAdLoaded(aVastAd);
                        Logger.logDebug(logTag, "onAdLoaded: " + prefetch);
                        // Only prefetched scenes insert themselves, and only while the break is
                        // still open. A late load after the break has ended is dropped.
                        if (prefetch && isAdBreakActive()) {
                            pauseInternal(false,true);
                            scenes.add(0, this);
                            loadScene();
                            selfRef.playScene(false, true);
                        }
                    }

                    @Override
                    public void onAdError(VastError aVastError) {
                        super.onAdError(aVastError);
                        // An error is only logged, so a prefetched scene that fails is never
                        // inserted.
                        Logger.logDebug(logTag, "onAdError: " + prefetch);
                    }

                };

                scene.url = playlist.getPollSettings().getAdUrl();
                scene.playlist = playlist;
                scene.type = VideoPlayer.ContentType.AD;
                scene.playerState = 0;
                scene.adStarted = false;
                // This flag lets onBeforeLoad tell live ads apart from content, so it does not
                // push another ad in front of this one.
                scene.liveAd = true;
                scene.playbackEnabled = isInPlayState;

                if (prefetch) {
                    scene.initialize(context);
                    return false;
                } else {
                    scenes.add(0, scene);
                    return true;
                }
            }
        }
        return false;
    }

    private void setupMidRollAdHandle(boolean enable) {
        // Both flags are set together. A false value disarms the mid-roll for this build of the
        // queue.
        midRollPending = enable;
        midRollEnabled = enable;
        Logger.log(logTag, "MID_ROLL: setupMidRollAdHandle: " +enable);
    }

    @Override
    protected void buildScenes(boolean autoPlay) {

	    Logger.log("isPlayerForPreviewPanel: " + this.fullscreenEnabled);

        // autoPlay false means the queue is rebuilt after playback has ended, so the completion
        // event and callback fire first.
        if (!autoPlay) {
            playbackCompleted = true;
            listener.onVtnVideoEvent(
                    EventKeys.buildVideoKey(EventKeys.SourceType.VIDEO, "playback_completed")
            );
            listener.onVtnVideoPlaybackCompleted();
        }

        // On replay without ad-break settings, pre-roll and content scenes are queued with pendingAd
        // and suppressedStart set; post-roll scenes are not.
        boolean pendingAds = (!autoPlay && !playlist.hasAdBreakSettings());

        if (!autoPlay) {
            Logger.log("replayAds: " + playlist.getOptions().isReplayAds());
        }

        // Pre-roll is skipped when fullscreenEnabled is set. Otherwise it runs on the first play,
        // and on a replay only when isReplayAds allows it. Sources are appended in list order, so
        // the first one plays first.
        if (!this.fullscreenEnabled &&
                playlist.hasPreroll() &&
                (autoPlay || playlist.getOptions().isReplayAds())) {
            if (playlist.getPrerollTrigger().hasAdSources()) {
                List<AdSource> sources = playlist.getPrerollTrigger().getAdSources();
                if (sources != null) {
                    for (int i = 0; i < sources.size(); i++) {
                        AdSource source = sources.get(i);
                        if (source != null) {
                            VideoPlayer scene = new VideoPlayer();
                            scene.url = source.getUrl();
                            scene.playlist = playlist;
                            scene.type = VideoPlayer.ContentType.AD;
                            scene.playerState = 0;
                            scene.adStarted = false;
                            scene.adFallbackEnabled = true;
                            scene.fallbackUrls = source.getBeacons();
                            scene.cookieApiUrl = source.getCookieUrl();
                            scene.requestParams = source.getParamMap();
                            scene.pendingAd = pendingAds;
                            scene.suppressedStart = pendingAds;
                            scenes.add(scene);
                        }
                    }
                }
            } else {
                VideoPlayer scene = new VideoPlayer();
                scene.url = playlist.getPrerollTrigger().getUrl();
                scene.playlist = playlist;
                scene.type = VideoPlayer.ContentType.AD;
                scene.playerState = 0;
                scene.adStarted = false;
                scene.pendingAd = pendingAds;
                scene.suppressedStart = pendingAds;
                scenes.add(scene);
            }
        }

        boolean adResumable = true;
        PlaylistItemSource adsManager = new PlaylistItemSource(playlist);
        // Live items never resume, so their content scene starts at 0.
        if (!adsManager.isLive()) {
            adResumable = true;
        } else {
            adResumable = false;
        }

        VideoPlayer content = new VideoPlayer();
        content.selectedUrl = playlist.getMediaUrl();
        content.playlist = playlist;
        content.type = VideoPlayer.ContentType.CONTENT;
        // A saved position is only resumed on the first play of non-live content, and negative
        // values are clamped to 0. For example, a position of -1 starts at 0, while on a replay
        // content always starts at 0.
        content.playerState = (autoPlay && adResumable) ? Math.max(0, playlist.getPositionDuration()) : 0;
        content.pendingAd = pendingAds;
        content.suppressedStart = pendingAds;
        content.adsManager = new PlaylistItemSource(playlist);
        scenes.add(content);

        // The mid-roll is armed under the same conditions as the pre-roll and post-roll.
        setupMidRollAdHandle(!this.fullscreenEnabled && playlist.hasMidroll() && (autoPlay || playlist.getOptions().isReplayAds()));
        // Consumed slots are reset here, so every rebuild of the queue replays the slots.
        applyAdSlots(playlist);

        // Post-roll scenes are appended after the content scene, so they play once content
        // finishes.
        if (!this.fullscreenEnabled &&
                playlist.hasPostroll() &&
                (autoPlay || playlist.getOptions().isReplayAds())) {
            if (playlist.getPostrollTrigger().hasAdSources()) {
                List<AdSource> sources = playlist.getPostrollTrigger().getAdSources();
                if (sources != null) {
                    for (int i = 0; i < sources.size(); i++) {
                        AdSource source = sources.get(i);
                        if (source != null) {
                            VideoPlayer scene = new VideoPlayer();
                            scene.url = source.getUrl();
                            scene.playlist = playlist;
                            scene.type = VideoPlayer.ContentType.AD;
                            scene.playerState = 0;
                            scene.adStarted = false;
                            scene.adFallbackEnabled = true;
                            scene.fallbackUrls = source.getBeacons();
                            scene.cookieApiUrl = source.getCookieUrl();
                            scene.requestParams = source.getParamMap();
                            scenes.add(scene);
                        }
                    }
                }
            } else {
                VideoPlayer scene = new VideoPlayer();
                scene.url = playlist.getPostrollTrigger().getUrl();
                scene.playlist = playlist;
                scene.type = VideoPlayer.ContentType.AD;
                scene.playerState = 0;
                scene.adStarted = false;
                scenes.add(scene);
            }
        }

        // The whole queue is built before the first scene is loaded.
        loadScene();
    }

    @Override
    protected void onPlaybackTick() {
        super.onPlaybackTick();

        // This stays false after the mid-roll fires, so later ticks return here until buildScenes
        // arms the mid-roll again.
        if (!midRollEnabled) {
            return;
        }

        VideoPlayer  scene = this.getCurrentScene();
        if (null != scene &&
                scene.playbackEnabled &&
                (scene.type == VideoPlayer.ContentType.CONTENT)) {

            // A content scene that shouldStart rejects is not checked for the mid-roll.
            if (!scene.shouldStart(this.player)) {
                return;
            }

            if (null == progress) {
                progress = new ProgressTracker();
            }

            // Negative player values are clamped to 0, which then fails the validity check below.
            progress.duration = Math.max(0, player.getDuration());
            progress.head = Math.max(0, player.getCurrentPosition());

            Logger.logInfo(logTag, "MID_ROLL: duration: " + progress.duration + " , head: " + progress.head );

            if (progress.duration > 0 && progress.head > 0 && progress.head <= progress.duration) {
                // The percent is computed with integer math. For example, head 61000 and duration
                // 120000 give 6100000 / 120000 = 50, which triggers the mid-roll, while head 59000
                // gives 49, which does not.
                int value = progress.head * 100;
                try {
                    progress.percent = (value / Math.max(1, progress.duration));

                    if (progress.percent >= 50 && midRollPending && midRollEnabled) {
                        // Disarmed before the trigger, so ticks that arrive while the ad is being
                        // inserted do not fire it again.
                        midRollEnabled = false;
                        // The content position is recorded before the ads are pushed in front of
                        // it.
                        trackLastKnownPosition();
                        triggerMidRollAd();
                    }
                } catch (ArithmeticException e) { }
            }
        }
    }

    @Override
    protected void onPlaybackStarted() {
        super.onPlaybackStarted();

        // Slots are checked only when playback starts, not on every tick. A slot is therefore
        // picked up when content resumes or starts past its start value.
        if (!adSlotsActive) {
            return;
        }

        VideoPlayer  scene = this.getCurrentScene();
        if (null != scene &&
                scene.playbackEnabled &&
                (scene.type == VideoPlayer.ContentType.CONTENT)) {

            if (!scene.shouldStart(this.player)) {
                return;
            }

            if (null == progress) {
                progress = new ProgressTracker();
            }

            progress.duration = Math.max(0, player.getDuration());
            progress.head = Math.max(0, player.getCurrentPosition());

            Logger.logInfo(logTag, "AD_SLOT: duration: " + progress.duration + " , head: " + progress.head );

            if (progress.duration > 0 && progress.head > 0 && progress.head < progress.duration) {

                AdSlot selectedAdSlot = null;
                boolean hasAdSlot = false;
                int nearPosition = 99999;


                // The first pass sets nearPosition to the smallest distance from the head to any
                // consumed slot already passed. The second pass then selects the unplayed slot
                // closest behind the head, accepting only distances no larger than that. For
                // example, with slots at 30000 and 60000, head 65000 and 30000 consumed,
                // nearPosition becomes 35000. Slot 30000 is matched, then 60000 wins with a
                // distance of 5000, and it plays.
                if (null != adSlotGroup) {
                    String text="";
                    // Check slots against the head
                    for(AdSlot s : consumedAdSlots) {
                        text += s.start+" | ";
                        if (progress.head >= s.start) {
                            int delta = Math.abs(s.start - progress.head);
                            if (delta < nearPosition) {
                                nearPosition = Math.max(0, delta);
                                Logger.log("AD_SLOT: CONSUMED: start:"+s.start+" | end:"+s.end+" | mCurHead:"+progress.head+" | mNearPosition:"+nearPosition);
                            }
                        }
                    }
                    Logger.log("mConsumedAdSlots: "+text);

                    for (AdSlot s : adSlotGroup.slots) {
                        if (progress.head >= s.start) {
                            int delta = Math.abs(s.start - progress.head);
                            // The <= comparison lets a consumed slot at the same distance be
                            // selected again. The consumed check below then stops it from
                            // replaying.
                            if (delta <= nearPosition) {
                                hasAdSlot = true;
                                nearPosition = Math.max(0, delta);
                                selectedAdSlot = s;
                                Logger.log("AD_SLOT: CHECK: start:"+s.start+" | end:"+s.end+" | mCurHead:"+progress.head+" | mNearPosition:"+nearPosition);
                            }
                        }
                    }

                    Logger.log("hasAdSlot: "+hasAdSlot);

                    if (hasAdSlot && selectedAdSlot != null) {
                        boolean consumed = false;
                        for(AdSlot s : consumedAdSlots) {
                            if (selectedAdSlot.start == s.start) {
                                consumed = true;
                                break;
                            }
                        }

                        if (consumed) {
                            Logger.log("AD_SLOT: CONSUMED: "+selectedAdSlot.start+" | "+progress.head);
                            return;
                        }

                        Logger.log("AD_SLOT: FOR: start:" +selectedAdSlot.start);
                        // The slot is marked consumed before its ads are built, so the next start
                        // at this head skips it.
                        consumedAdSlots.add(selectedAdSlot);
                        // The content scene's playerState is set to the player's duration before
                        // the position is recorded.
                        getCurrentScene().playerState = player.getDuration();
                        trackLastKnownPosition();
                        handleAdSlot(selectedAdSlot);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void destroy() {
        // After the parent teardown, the receiver is unregistered and both optional ad helpers are
        // shut down. Each helper may be null, which happens when its settings were missing.
        super.destroy();
        unregisterCastReceiver();

        if (null != adScheduler)
            adScheduler.disconnect();

        if (adLoader != null) {
            adLoader.stop();
        }
    }
}
