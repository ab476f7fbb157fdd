package com.jalnelin.player.controls;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.jalnelin.ad.VtnAdListener;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.SubtitleTrack;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;
import logging.Logger;
import config.PlaylistItemSource;
import network.RequestQueueHolder;
import com.jalnelin.lib.preferences.VtnPreferences;
import qoe.QoETracker;
import tracking.PlayerEventTracker;
import ads.vast.Utils;
import ads.vast.VastErrorCode;
import ads.vast.VtnError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a queue of ad and content scenes through one VideoPlayer. The head of scenes is always the
 * current scene, and nextScene removes it.
 */
public abstract class ScenePlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AdEventListener, AudioManager.OnAudioFocusChangeListener {

    protected Context context;
    protected Playlist playlist;
    protected config.VideoPlayer player;
    protected PlayerControlsOverlay ui;
    protected VtnPlayerListener listener;
    private VtnFullscreenListener fullscreenListener;
    private VtnUiController uiController;
    protected VtnAdListener adListener;

    protected boolean fullscreenEnabled;

    private final String TAG = this.getClass().getSimpleName();

    List<VideoPlayer> scenes = new ArrayList<>();
    private Handler pollHandler = new Handler();
    private Handler uiHandler = new Handler();

    private int lastPosition = 0;
    private boolean startRequested = false;
    private boolean playRequested = false;
    private boolean playWhenReady = false;
    protected boolean playbackCompleted = false;
    private boolean subtitlesEnabled = true;
    private boolean muted = false;
    private boolean destroyed = false;
    private boolean autoPlay = false;
    private long keepUiUntilMs;
    private long sceneTransitionUntilMs;
    private AdPodInfo adPodInfo;

    public ScenePlayer(Context context, Playlist playlist, config.VideoPlayer player, PlayerControlsOverlay ui, VtnPlayerListener listener, VtnFullscreenListener fullscreenListener, VtnUiController uiController, VtnAdListener adListener, boolean fullscreenEnabled) {
        initialize(context, playlist, player, ui, listener, fullscreenListener, uiController, adListener, fullscreenEnabled);
    }

    private void bindUiListeners() {
        Logger.debug(TAG, "produceUI");

        final View view = ui.getContentView();

        view.findViewById(R.id.vtn_btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user tracking URLs are pinged only on the first play, before any start has been
                // requested.
                if(!startRequested && !playRequested) {
                    playRequested = true;
                    Utils.pingAll(playlist.getOptions().getUserTrackingUrls());
                }
                // A play after the content has ended is reported as a replay, and the sound state
                // is applied again.
                if(playbackCompleted){
                    playbackCompleted = false;
                    listener.onVtnVideoEvent(EventKeys.buildVideoKey(EventKeys.SourceType.VIDEO, "replay"));
                    applyMuteState(muted);
                }
                playScene(true, false);
            }
        });

        view.findViewById(R.id.vtn_btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseInternal(true, false);
            }
        });

        ui.setFullscreenButtons(this, fullscreenListener);

        // Returning false lets the click listener below still fire. A press shows the controls,
        // and a click opens the ad click-through.
        ui.getPlayerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.trace(TAG, "Video surface touched down");
                    showUiLayoutAndAutoHide();
                }
                return false;
            }
        });

        ui.getPlayerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.trace(TAG, "Video surface clicked");
                onAdClicked();
            }
        });

        ui.showFallbackPoster(context, playlist);

        ui.getSettingsButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(player != null){
                        player.openSettingsMenu();
                    }
                }
                return false;
            }
        });

        ui.getMuteButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // autoPlay is cleared before the toggle is applied, because applyMuteState
                    // forces muted while autoplay is on.
                    muted = !muted;
                    autoPlay = false;
                    applyMuteState(muted);
                }
                return false;
            }
        });

        ui.getAdMuteButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    muted = !muted;
                    autoPlay = false;
                    applyMuteState(muted);
                }
                return false;
            }
        });

        ui.getPipButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(player != null){
                        player.notifyPipMode();
                    }
                }
                return false;
            }
        });

        if(playlist.getSeekThumbnailInfo() != null) {
            ui.loadSeekPreview(playlist);
        }
    }

    /**
     * A refused focus request is only logged. Playback goes on without focus.
     */
    private void requestAudioFocus(){
        final String TAG = "onAudioFocusChange";
        Logger.warn(TAG, "requestAudioFocus");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            Logger.warn(TAG, "Audio channel busy");
            return;
        }
    }

    /**
     * Posts the current scene's request parameters, plus any cookie stored earlier, to the scene's
     * cookie URL. An empty response is not stored, so the previous cookie is kept. A failed
     * request is only logged.
     */
    private void fetchAdFallbackCookie() {
        Logger.info("AD_RENDER: triggerAdFallbackCookieAPI");
        final VideoPlayer scene = getCurrentScene();
        if (scene == null) return;
        if (scene.cookieApiUrl == null) return;
        if (Utils.isNullOrEmpty(scene.cookieApiUrl)) return;
        Logger.info("AD_RENDER: URL: " + scene.cookieApiUrl);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, scene.cookieApiUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info("AD_RENDER: " + "triggerAdFallbackCookieAPI" + " >>> " + "SUCCESS");
                        Logger.info("AD_COOKIE_DATA: " + response);
                        if(response != null && !Utils.isNullOrEmpty(response)) {
                            VtnPreferences.putString(context, "ad_cookie_data", response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.info("AD_RENDER: " + "triggerAdFallbackCookieAPI" + " >>> " + "ERROR");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> mParams = scene.requestParams;
                String preference = VtnPreferences.getString(context, "ad_cookie_data", "");
                if(!Utils.isNullOrEmpty(preference)) {
                    mParams.put("ad_cookie_data", preference);
                }
                Logger.info("AD_RENDER: mParams: " + mParams);
                return mParams;
            }
        };
        RequestQueueHolder.getInstance(context).add(mStringRequest);
    }

    /**
     * This calls pollUiLayer, which restarts the 500 ms poll cycle each time the UI state is
     * refreshed.
     */
    private void updateUiState() {
        VideoPlayer currentScene = getCurrentScene();
        if (currentScene != null) {
            boolean isAdScene = currentScene.type == VideoPlayer.ContentType.AD;
            ui.updateControlBars(isAdScene, currentScene, adPodInfo);
            ui.updatePlayPauseButtons(currentScene.playbackEnabled, currentScene);
            pollUiLayer();
            ui.toggleFallbackPoster(currentScene, player);
            ui.setMuteButtons(true, muted);
        }
    }

    /**
     * A scene marked skippable stays skippable. The early return below never turns it back.
     */
    private void checkAdSkippable() {
        if(scenes.size() == 0){
            return;
        }

        VideoPlayer currentScene = scenes.get(0);
        if (currentScene == null || currentScene.type != VideoPlayer.ContentType.AD || currentScene.skippable) return;

        if (currentScene.adResponse == null) return;
        if(currentScene.adResponse.getSkipOffsetSeconds() <= 0) return;

        if (!currentScene.shouldStart(player)) return;
        if(player.getCurrentPosition() <= 0) return;

        // The skip offset is either a percentage of the duration or a position
        if(currentScene.adResponse.isSkippable() == true){
            if(player.getCurrentPosition() <= 0) return;
            if(player.getDuration() <= 0) return;
            double currentDuration = player.getCurrentPosition();
            double totalDuration = player.getDuration();
            if(totalDuration <= 0) return;
            if(currentDuration >= totalDuration) return;
            double percentage = (currentDuration * 100.0) / totalDuration;
            if (percentage <= 0 || percentage > 100) return;
            try {
                if(percentage >= currentScene.adResponse.getSkipOffsetSeconds()){
                    currentScene.skippable = true;
                }
            } catch (ArithmeticException ex) {
            }
        } else {
            // Otherwise the raw player position is compared directly with the offset value.
            if(player.getCurrentPosition() >= currentScene.adResponse.getSkipOffsetSeconds()){
                currentScene.skippable = true;
            }
        }
    }

    /**
     * All values are clamped to 0 or more. Remaining time stays 0 until the head moves. For
     * example, duration 30000 and position 12000 give remaining 18000. Scene types other than AD
     * and CONTENT are sent with an empty type.
     */
    private void updateProgressView(VideoPlayer.ContentType contentType, config.VideoPlayer player, AdPodInfo podInfo) {
        if(contentType == null) return;
        if(player == null) return;
        int duration = Math.max(0, player.getDuration());
        int position = Math.max(0, player.getCurrentPosition());
        int percentage = Math.max(0, player.getBufferPercentage());
        int remainingPosition = 0;
        if(position > 0) {
            remainingPosition = Math.max(0, duration - position);
        }
        boolean isPlaybackPaused = player.isPaused();

        String type = "";
        if (contentType == VideoPlayer.ContentType.AD) {
            type = String.valueOf(VideoPlayer.ContentType.AD);
        } else if (contentType == VideoPlayer.ContentType.CONTENT) {
            type = String.valueOf(VideoPlayer.ContentType.CONTENT);
        }

        if(listener != null) {
            listener.onVtnVideo_UpdateProgressView(type, isPlaybackPaused, position, duration, percentage, remainingPosition);
        }
    }

    /**
     * Only ad scenes are audited. A started, prepared ad shows the loader only while it has a
     * position, a duration and is active. Any other ad shows it only while neither position nor
     * duration is known yet.
     */
    private void auditScene(VideoPlayer scene) {
        if (scene == null) return;
        if (player == null) return;

        if (scene.type == VideoPlayer.ContentType.AD) {
            if (scene.adStarted && scene.paused) {
                boolean proceed = false;
                if (player.getCurrentPosition() > 0) {
                    if (player.getDuration() > 0 && scene.isActive(false)) {
                        proceed = true;
                    }
                }
                ui.toggleLoader(proceed, "ad safe audit", player);
            } else {
                boolean proceed = true;
                if (player.getCurrentPosition() > 0) {
                    proceed = false;
                }
                if (player.getDuration() > 0) {
                    proceed = false;
                }
                ui.toggleLoader(proceed, "ad audit", player);
            }
        }
    }

    private void nextScene(boolean isCompleted) {
        Logger.info(TAG, "nextScene requested: isCompleted: " + isCompleted);
        // For 4000 ms after a scene change, AUDIOFOCUS_LOSS is ignored in handleAudioFocusChange.
        // This covers the player being torn down and reloaded during the change.
        sceneTransitionUntilMs = System.currentTimeMillis() + 4000;

        if (scenes.size() > 0) {
            pauseInternal(false, true);

            if(!isCompleted){
                Logger.debug(TAG, "nextScene: current scene not completed");
                VideoPlayer currentScene = getCurrentScene();
                // An unfinished content scene that ends while offline is not dropped. The same
                // scene is reloaded and paused, and the method returns before the queue is
                // touched. errorReported is cleared so a later error on the retried scene is
                // reported again.
                if(currentScene != null && !Utils.isNetworkAvailable(context)) {
                    if (currentScene.type == VideoPlayer.ContentType.CONTENT) {
                        currentScene.errorReported = false;
                        pauseScene(true);
                        loadScene();
                        pauseInternal(false, true);
                        // lastPosition holds the last position seen by pollUiLayer. If it is ahead
                        // of the saved resume point, the retry resumes from it. For example,
                        // playerState 30000 and lastPosition 42000 give playerState 42000.
                        if (currentScene.shouldStart(player) && player.getCurrentPosition() == 0 && (currentScene.lastPosition > 0 && currentScene.lastPosition > currentScene.playerState)) {
                            currentScene.playerState = currentScene.lastPosition;
                        }
                        Logger.info(TAG, "nextScene: current content scene paused at " + currentScene.playerState);
                        return;
                    }
                }
            }

            VideoPlayer scene = scenes.remove(0);
            Logger.info("SCENE_REMOVE: ");
            if(scene != null
                    && isCompleted
                    && scene.started
                    && !scene.errorReported
            ){
                if (!scene.skipped || scene.type != VideoPlayer.ContentType.AD) {
                    scene.errorReporter.trackComplete(scene);
                    dispatchEvent(EventKeys.buildTypedKey(scene, "complete"));
                }
            }

            // Once a fallback ad has been requested, or the fallback chain has run longer than
            // playlist.getAdFallbackMaxTimeoutMs() milliseconds, the fallback ads queued right behind it are
            // dropped. For example, a chain that started 9000 ms ago against a limit of 8000 gives
            // removeUpComingFallbackAds = true.
            boolean removeUpComingFallbackAds = scene.adRequested;
            if(scene.adFallbackEnabled){
                long adFallbackElapsedMs = System.currentTimeMillis() - scene.adFallbackStartMs;
                long adFallbackMaxTimeoutMs = playlist.getAdFallbackMaxTimeoutMs();
                Logger.info("AD_RENDER: adFallbackElapsedMs: "+adFallbackElapsedMs+" | adFallbackMaxTimeoutMs: "+adFallbackMaxTimeoutMs);
                if(adFallbackElapsedMs > adFallbackMaxTimeoutMs){
                    removeUpComingFallbackAds = true;
                }
            }

            Logger.info("AD_RENDER: removeUpComingFallbackAds: "+removeUpComingFallbackAds);
            if(removeUpComingFallbackAds) {
                if(scenes.size() > 0) {
                    int count = 0;
                    // Removes only the run of fallback ad scenes at the head of the queue and
                    // stops at the first scene that is not one. Each removal resets count to 0, so
                    // the next pass reads index 0 again. For example, [fallback ad, fallback ad,
                    // content, fallback ad] becomes [content, fallback ad]. An emptied list ends
                    // the loop through the size check.
                    do {
                        VideoPlayer upComingScene = scenes.get(count++);
                        if(upComingScene.type == VideoPlayer.ContentType.AD
                                && upComingScene.adFallbackEnabled) {
                            scenes.remove(0);
                            count = 0;
                        }
                    }while(count == 0 && scenes.size() > count);
                }
            }

            // Hands the chain's start time to the next fallback ad so the timeout counts from the
            // first fallback in a row, not from each one. loadScene only sets adFallbackStartMs
            // when it is still <= 0, so the time handed over here is kept.
            if (scenes != null && scenes.size() > 0) {
                VideoPlayer upCommingScene = scenes.get(0);
                if(upCommingScene.type == VideoPlayer.ContentType.AD) {
                    if(upCommingScene.adFallbackEnabled && scene.adFallbackEnabled){
                        Logger.info("AD_RENDER: transfer ad fallback to start milliseconds");
                        upCommingScene.adFallbackStartMs = scene.adFallbackStartMs;
                    }
                }
            }

            // Clearing playbackEnabled here must happen before the hand-over below, so the next
            // scene inherits the stopped state.
            if(scene.type == VideoPlayer.ContentType.AD
                    && scene.adsEnabled
                    && !playlist.getOptions().isPlayContent()) {
                //FOR AUTO PLAY, ONCE AD ENDS, PAUSE IT
                scene.adsEnabled = false;
                Logger.debug(TAG, "nextScene: content paused from auto play");
                scene.playbackEnabled = false;
                showUiLayoutAndAutoHide();
            }

            // Carries the play state, and for a playing scene its adsEnabled flag, over to the new
            // head of the queue. The next scene then starts or stays stopped the same way this one
            // ended.
            if(scene.playbackEnabled) {
                boolean adsAllowed = scene.adsEnabled;
                if (scenes.size() > 0) {
                    VideoPlayer nextScene = scenes.get(0);
                    if (nextScene != null) {
                        Logger.debug(TAG, "nextScene: play status transferred to next scene");
                        nextScene.playbackEnabled = true;
                        //FOR AUTO PLAY, ONCE AD ENDS, ALLOW NEXT SCENE TO PLAY
                        nextScene.adsEnabled = adsAllowed;
                    }
                }
            } else if(!scene.playbackEnabled){
                Logger.debug(TAG, "mShouldIStopNextScenePlayState: next scene will be stoped since current scene is in stopped state");
                if (scenes.size() > 0) {
                    VideoPlayer nextScene = scenes.get(0);
                    if (nextScene != null) {
                        Logger.debug(TAG, "mShouldIStopNextScenePlayState: NEXT SCENE STOP FLAG ADDED");
                        nextScene.playbackEnabled = false;
                    }
                }
            }
        }

        // With the queue empty the player is destroyed and hidden. No further scene is loaded.
        if (scenes.size() == 0) {
            Logger.info(TAG, "nextScene: storyboard re-created");
            if(player != null) {
                player.destroy();
            }
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
            buildScenes(false);
            return;
        }

        loadScene();
        VideoPlayer currentScene = getCurrentScene();
        // playWhenReady survives the pauseInternal(false, true) at the top of this method. It is
        // false only after a pause that cleared it, so a user pause stops the chain at the next
        // scene.
        if(currentScene != null && currentScene.playbackEnabled && playWhenReady) {
            Logger.debug(TAG, "nextScene: start called, mPlayWhenReady: " + playWhenReady);
            playScene(false, true);
        }
    }

    /**
     * A user pause clears playbackEnabled. The resume point is saved only if the scene was playing
     * and the head had moved past 0.
     */
    private void pauseScene(boolean isPauseUserAction) {
        Logger.debug(TAG, "pauseScene requested: isUser:" + isPauseUserAction);

        if (scenes.size() == 0) {
            Logger.debug(TAG, "pauseScene: no scene available");
            return;
        }

        VideoPlayer scene = scenes.get(0);
        if (scene != null) {
            boolean oldPlayState = scene.playbackEnabled;
            if (isPauseUserAction) {
                scene.playbackEnabled = false;
            }
            // Pausing happens before the position is read, so the saved point is where playback
            // actually stopped.
            player.pause();
            if (scene.shouldStart(player)
                    && oldPlayState
                    && player.getCurrentPosition() > 0){
               scene.playerState = player.getCurrentPosition();
            }
            Logger.debug(TAG, "paused at " + scene.playerState + ", scene play state: " + scene.playbackEnabled + ", mPlayWhenReady: " + playWhenReady);
            resetUi();
        }
    }

    private void refreshPosition() {
        if(ui == null){
            return;
        }

        if(scenes == null){
            return;
        }

        if(player == null){
            return;
        }

        VideoPlayer scene = scenes.get(0);
        if (scene != null
                && player.getCurrentPosition() > 0
                && player.getDuration() > 0) {
            ui.updateProgressView(scene.type, player, adPodInfo);
            updateProgressView(scene.type, player, adPodInfo);
        }
    }

    /**
     * A user start re-enables a scene that was stopped. A non-user start of a stopped scene does
     * nothing.
     */
    private void startScene(boolean isStartUserAction) {
        Logger.debug(TAG, "startScene requested: isUser:" + isStartUserAction);

        if (scenes.size() == 0) {
            Logger.debug(TAG, "startScene: no scene available");
            return;
        }

        VideoPlayer scene = scenes.get(0);
        if(!scene.playbackEnabled && isStartUserAction){
            scene.playbackEnabled = true;
        }

        if (scene.playbackEnabled) {
            startRequested = true;
            scene.playbackEnabled = true;
            if (scene.type == VideoPlayer.ContentType.AD
                    && !scene.adStarted) {

                // Ad scenes that have not started need the network to initialize. Offline, a
                // retryable error is shown instead.
                if(Utils.isNetworkAvailable(context)) {

                    hideUi();
                    scene.initializeWithListener(context, this);

                } else {

                    ui.showRetryableError(new TouchInterceptor() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(Utils.isNetworkAvailable(context)) {
                                ui.clearError();
                                // A touch retries as a user action. The network check below
                                // retries as a non-user action and returns true while still
                                // offline.
                                startScene(true);
                            }
                            return false;
                        }
                        @Override
                        public boolean isBlocking() {
                            if(Utils.isNetworkAvailable(context)) {
                                ui.clearError();
                                startScene(false);
                                return false;
                            }
                            return true;
                        }
                    });

                }
            } else {
                requestAudioFocus();
                scene.startIfReady(player);
                onSceneStarted();
            }
            Logger.debug(TAG, "startScene executed");
            updateUiState();
        } else {
            Logger.debug(TAG, "startScene skipped");
        }
    }

    private void notifyVideoReady() {
        VtnVideoInfo videoInfo = new VtnVideoInfo();
        videoInfo.id = playlist.getId();
        videoInfo.key = playlist.getKey();
        videoInfo.title = playlist.getTitle();
        videoInfo.description = playlist.getDescription();
        videoInfo.category = playlist.getCategory();
        videoInfo.keywords = playlist.getKeywords();
        videoInfo.posterURL = playlist.getPosterUrl();
        videoInfo.duration = playlist.getDuration();
        videoInfo.mimeType = playlist.getMimeType();
        videoInfo.deliveryType = playlist.getDeliveryType();

        listener.onVtnVideoReady(videoInfo);
    }

    /**
     * A stopped scene keeps its controls visible. The content view is hidden only when ads are
     * enabled in the UI.
     */
    private void hideUi() {
        VideoPlayer scene = getCurrentScene();
        if (scene != null && !scene.playbackEnabled) return;

        Logger.trace(TAG, "hideUiLayout");
        ui.setInFullscreen(fullscreenListener.isVtnVideoInFullscreen());
        uiController.hideVtnUiView();

        if(!ui.isAdsEnabled()){
            return;
        }

        if(ui.isAdsEnabled() == true){
            ui.getContentView().setVisibility(View.INVISIBLE);
        }
    }

    protected abstract void buildScenes(boolean autoPlay);

    private void prepareSceneUi() {
        VideoPlayer scene = getCurrentScene();
        if (scene != null) {
            if(scene.type == VideoPlayer.ContentType.AD) {
                ui.updateAdViews(this, scene);
            }

            if (!scene.playbackEnabled) {
                showUiLayoutAndAutoHide();
            } else {
                hideUi();
            }

            if(scene.type == VideoPlayer.ContentType.CONTENT
                || (scene.type == VideoPlayer.ContentType.AD && scene.adStarted)){
                ui.setLogoVisible(false);
            }
        }
        updateUiState();
    }

    private void onSceneReady() {
        updateUiState();

        VideoPlayer scene = getCurrentScene();
        if (scene != null) {
            boolean isAdScene = scene.type == VideoPlayer.ContentType.AD;
            ui.setAdInfoBarVisible(isAdScene, scene.playbackEnabled);
            ui.setAdClickThrough(this, scene);

            ui.setContentUserInteractions(this, scene, new Runnable() {
                @Override
                public void run() {
                    // Each content interaction keeps the controls up for 4000 ms more.
                    keepUiUntilMs = System.currentTimeMillis() + 4000;
                }
            });

            if (scene.playbackEnabled){
                hideUi();
            }
            if (!isAdScene) {
                applyMuteState(muted);
            }
        }
    }

    private void resetUi() {
        updateUiState();

        getCurrentScene();
        showUiLayoutAndAutoHide();
    }

    /**
     * Runs every 500 ms while the current scene is playing. Any pending poll is removed first, so
     * only one poll is queued at a time. Polling stops by itself once playbackEnabled is false.
     */
    private void pollUiLayer() {
        Logger.trace("pollUiLayerForUpdates");
        VideoPlayer scene = getCurrentScene();
        if(scene != null){
            if(scene.playbackEnabled){
                if (scene.type == VideoPlayer.ContentType.CONTENT) {
                    boolean proceed = (scene.shouldStart(player) && !player.isPlaying())
                            || scene.isActive(player.isPaused());
                    ui.toggleLoader(proceed, "pollUiLayerForUpdates #1", player);
                } else {
                    auditScene(scene);
                }

                ui.toggleFallbackPoster(scene, player);
                ui.updateProgressView(scene.type, player, adPodInfo);
                updateProgressView(scene.type, player, adPodInfo);

                // The progress block only runs when the head has moved since the last tick. A
                // stalled player falls through to neither branch and keeps its loader state.
                if (scene.shouldStart(player)
                        && player.getCurrentPosition() > 0
                        && player.getCurrentPosition() != lastPosition) {

                    scene.lastUiMs = System.currentTimeMillis();
                    if (scene.type == VideoPlayer.ContentType.CONTENT) {
                        boolean proceed = (scene.shouldStart(player) && !player.isPlaying())
                                || scene.isActive(false);
                        ui.toggleLoader(proceed, "pollUiLayerForUpdates #2", player);
                    } else {
                        auditScene(scene);
                    }

                    if (scene.shouldStart(player)) {
                        scene.errorReporter.trackPlayerProgress(scene, player);
                        lastPosition = player.getCurrentPosition();
                        // This position is what nextScene uses to resume content after an offline
                        // failure.
                        scene.lastPosition = lastPosition;
                    }

                    //Once Player Started, Update the Video States
                    if (scene.shouldStart(player)
                            && player.getCurrentPosition() > 0){
                        // started makes the start event and tracking fire once per scene. The
                        // autoplay tracker fires only when the scene began with adsEnabled.
                        if (!scene.started) {
                            scene.started = true;
                            scene.errorReporter.trackStart(scene);
                            dispatchEvent(EventKeys.buildTypedKey(scene, "start"));
                            if(scene.adsEnabled) {
                                scene.errorReporter.trackAutoplay(scene);
                            }
                            scene.pendingStart = false;
                            updateUiState();
                        }
                        if (!player.isPaused()) {
                            ui.updateAdProgress(scene, player, ScenePlayer.this);
                            onPlaybackTick();
                            onPlaybackStarted();
                        }

                        //Tracking LKN
                        trackLastKnownPosition();
                    }

                    if (scene.type == VideoPlayer.ContentType.AD && !scene.skippable) {

                        if (scene.adResponse != null
                                && scene.adResponse.getSkipOffsetSeconds() > 0
                                && scene.shouldStart(player)
                                && player.getCurrentPosition() > 0) {
                            checkAdSkippable();
                        }

                        ui.populateAdSkipButton(scene, player);
                    }
                } else if(player.getCurrentPosition() <= 0) {

                    // While the head is still at 0, a content scene that is not paused shows the
                    // loader.
                    if (scene.type == VideoPlayer.ContentType.CONTENT) {
                        if(!player.isPaused()) {
                            boolean proceed = false;
                            if(player.getCurrentPosition() <= 0){
                                proceed = true;
                            }
                            ui.toggleLoader(proceed, "content audit", player);
                        }
                    } else {
                        auditScene(scene);
                    }
                }
            } else {
                ui.toggleLoader(false, "scene play state false", player);
                ui.toggleFallbackPoster(scene, player);
            }

            pollHandler.removeCallbacksAndMessages(null);

            if (scene.playbackEnabled) {
                pollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollUiLayer();
                    }
                }, 500);
            }
        }
    }

    protected void onBeforeLoad() {
    }

    public void closeSettingsMenu() {
        if (player != null) {
            player.requestForCloseSettingsMenu();
        }
    }

    protected void trackLastKnownPosition() {
        if(scenes != null) {
            VideoPlayer scene = scenes.get(0);
            if (scene != null
                    && scene.type == VideoPlayer.ContentType.CONTENT
                    && scene.shouldStart(player)
                    && player.getCurrentPosition() >= 0
                    && player.getDuration() > 0
                    && player.getCurrentPosition() < player.getDuration()) {
                int KNOWN_PH = player.getCurrentPosition();
                // The last known position is kept 10 below the duration and only ever moves
                // forward while playing. For example, duration 60000 and position 59995 store
                // 59990.
                KNOWN_PH = Math.min((player.getDuration() - 10), KNOWN_PH);
                KNOWN_PH = Math.max(0, KNOWN_PH);
                if (KNOWN_PH > scene.playerState && player.isPlaying()) {
                    if(KNOWN_PH > 0) {
                        scene.playerState = KNOWN_PH;
                        Logger.verbose("LAST KNOWN PH: " + KNOWN_PH);
                    }
                }
            }
        }
    }

    public void applyResizeMode() {
        if(playlist == null) return;
        if (player != null) {
            String resizeMode = playlist.getOptions().getExoPlayerResizeMode();
            player.setResizeMode(resizeMode);
        }
    }

    /**
     * The skipped flag stops nextScene from tracking completion for this ad.
     */
    protected void skipAd() {
        VideoPlayer currentScene = getCurrentScene();
        if (currentScene != null
                && currentScene.type == VideoPlayer.ContentType.AD && currentScene.skippable) {
            currentScene.skipped = true;
            currentScene.errorReporter.trackSkip(currentScene);
            dispatchEvent(EventKeys.buildTypedKey(currentScene, "skip"));
            ScenePlayer.this.nextScene(true);
        }
    }

    /**
     * Setting destroyed makes every later loadScene a no-op. Handlers are cleared so no poll or
     * hide runs against the dead view.
     */
    public void onViewDestroyed() {
        Logger.info("VIEW_DESTROYED");
        destroyed = true;
        pollHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        ui.cancelErrorRetry();
    }

    @Override
    public void onMediaPreparing() {
        VideoPlayer parRefVideoPlayer = getCurrentScene();
        if(parRefVideoPlayer != null
            && parRefVideoPlayer.type == VideoPlayer.ContentType.CONTENT) {
            Logger.info("Requested for Content Media Preparing State");
            parRefVideoPlayer.paused = false;
        }
    }

    @Override
    public void onAdPosition(int percent) {
        VideoPlayer parRefVideoPlayer = getCurrentScene();
        if (parRefVideoPlayer != null) {
            Logger.info("GOOGLE IMA AD INFO: type: " + parRefVideoPlayer.type);
            Logger.info("GOOGLE IMA AD INFO: adUrl: " + parRefVideoPlayer.url);
            Logger.info("GOOGLE IMA AD INFO: isAdFilled: " + parRefVideoPlayer.adRequested);
            Logger.info("GOOGLE IMA AD INFO: isAdFallback: " + parRefVideoPlayer.adFallbackEnabled);

            // Sets adRequested first, so the cookie call runs once per fallback ad scene.
            // nextScene also reads this flag to drop the fallback ads that follow.
            if (parRefVideoPlayer.type == VideoPlayer.ContentType.AD
                && parRefVideoPlayer.adFallbackEnabled
                && !parRefVideoPlayer.adRequested) {
                parRefVideoPlayer.adRequested = true;
                //TRIGGER COOKIE API
                fetchAdFallbackCookie();
            }
        }
    }

    protected void initialize(Context context, Playlist playlist,
                              config.VideoPlayer player, PlayerControlsOverlay ui,
                              VtnPlayerListener listener,
                              VtnFullscreenListener fullscreenListener,
                              VtnUiController uiController,
                              VtnAdListener adListener,
                              boolean fullscreenEnabled) {
        this.context = context;
        this.playlist = playlist;
        this.player = player;
        // Any previous playback is stopped and released before this object's listeners are
        // attached.
        this.player.stop();
        this.player.destroy();
        this.ui = ui;
        this.listener = listener;
        this.fullscreenListener = fullscreenListener;
        this.uiController = uiController;
        this.adListener = adListener;
        this.fullscreenEnabled = fullscreenEnabled;

        this.player.setOnErrorListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnPreparedListener(this);
        this.player.setAdEventListener(this);
        this.player.setPlayerListener(listener);

        bindUiListeners();
        buildScenes(true);

        playbackCompleted = false;
        Utils.pingAll(playlist.getTrackingUrls("userinfogif"));
        notifyVideoReady();
    }

    @Override
    public void onAdPodInfo(AdPodInfo podInfo) {
        // A null pod info keeps the last one seen.
        if (podInfo == null) return;
        adPodInfo = podInfo;
    }

    protected void postToUi(Runnable runnable) {
        ui.getContentView().post(runnable);
    }

    @Override
    public void onAdMessage(String adState) {

        if (adState == null || Utils.isNullOrEmpty(adState)) return;

        Logger.info("MP4 AD PLAYER STATE: " + adState);

        VideoPlayer parRefVideoPlayer = getCurrentScene();
        if (parRefVideoPlayer != null) {
            Logger.info("VTN AD INFO: type: " + parRefVideoPlayer.type);
            Logger.info("VTN AD INFO: adUrl: " + parRefVideoPlayer.url);
            Logger.info("VTN AD INFO: isAdFilled: " + parRefVideoPlayer.adRequested);
            Logger.info("VTN AD INFO: isAdFallback: " + parRefVideoPlayer.adFallbackEnabled);

            // The same one-time trigger as onAdPosition, reached from the ad player's state
            // messages.
            if (parRefVideoPlayer.type == VideoPlayer.ContentType.AD
                    && parRefVideoPlayer.adFallbackEnabled
                    && !parRefVideoPlayer.adRequested) {
                parRefVideoPlayer.adRequested = true;
                //TRIGGER COOKIE API
                fetchAdFallbackCookie();
            }
        }
    }

    public void setUiFullscreen(boolean isFullscreen) {
        if (ui != null) {
            ui.setInFullscreen(isFullscreen || fullscreenListener.isVtnVideoInFullscreen());
        }
    }

    /**
     * When shouldIStopStoryBoard is true, playWhenReady is kept so the queue can continue. When it
     * is false, playback stops at the next scene too. Both handlers are cleared, which ends
     * polling and the auto-hide timer.
     */
    protected void pauseInternal(boolean isPauseUserAction, boolean shouldIStopStoryBoard) {
        if(!shouldIStopStoryBoard){
            playWhenReady = false;
        }
        pauseScene(isPauseUserAction);

        // hideable marks a user pause, so playScene reports the next user play as a resume.
        if (isPauseUserAction) {
            VideoPlayer currentScene = getCurrentScene();
            if(currentScene != null) {
                currentScene.hideable = true;
                currentScene.errorReporter.trackPause(currentScene);
                dispatchEvent(EventKeys.buildTypedKey(currentScene, "pause"));
            }
        }

        pollHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        ui.cancelErrorRetry();
    }

    @Override
    public void onAdSkipped() {
        Logger.debug("adSkippedByAdPlugin");
        VideoPlayer currentScene = getCurrentScene();
        if (currentScene != null && currentScene.type == VideoPlayer.ContentType.AD) {
            boolean adSkipped = false;
            if(!currentScene.skippable){
                if(currentScene.adStarted){
                    if(currentScene.adsManager != null
                            && currentScene.adsManager.isImaAd()) {
                        currentScene.skippable = true;
                        adSkipped = true;
                    }
                }
            } else {
                adSkipped = true;
            }

            if(adSkipped) {
                skipAd();
            }
        }
    }

    /**
     * Regaining focus re-pauses a scene that is meant to be stopped, so focus alone never resumes
     * playback. A loss is handled as a user pause that keeps playWhenReady. A transient loss
     * pauses even during a scene change. Ducking is only logged.
     */
    public void handleAudioFocusChange(int focusChange){
        final String TAG = "onAudioFocusChange";
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger.info(TAG, "AUDIOFOCUS_GAIN");
                if (player != null) {
                    VideoPlayer scene = getCurrentScene();
                    if(scene != null && !scene.playbackEnabled){
                        pauseInternal(true, true);
                        Logger.info(TAG, "AUDIOFOCUS_GAIN: PAUSED AGAIN");
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS: {
                if (player != null) {

                    VideoPlayer scene = getCurrentScene();
                    if (scene != null && scene.started) {
                        if(sceneTransitionUntilMs <= System.currentTimeMillis()) {
                            Logger.info(TAG, "AUDIOFOCUS_LOSS");
                            pauseInternal(true, true);
                        } else {
                            Logger.info(TAG, "SKIPPED AUDIOFOCUS_LOSS: for scene transition");
                        }
                    } else {
                        Logger.info(TAG, "SKIPPED AUDIOFOCUS_LOSS");
                    }
                } else {
                    Logger.warn(TAG, "AUDIOFOCUS_LOSS SKIPPED");
                }
            }
            break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                if (player != null) {

                    VideoPlayer scene = getCurrentScene();
                    if (scene != null && scene.started) {
                        Logger.info(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                        pauseInternal(true, true);
                    } else {
                        Logger.info(TAG, "SKIPPED AUDIOFOCUS_LOSS_TRANSIENT");
                    }
                } else {
                    Logger.warn(TAG, "AUDIOFOCUS_LOSS_TRANSIENT SKIPPED");
                }
            }
            break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                Logger.info(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            }
            break;
        }
    }

    @Override
    public void onSubtitleText(String text) {
        ui.setSubtitle(subtitlesEnabled ? text : null);
    }

    /**
     * playWhenReady is set before starting, so scenes reached later through nextScene also start.
     */
    protected void playScene(boolean isStartUserAction, boolean isAutoPlay) {
        playWhenReady = true;

        // Only with autoplay and a user start is a stopped scene flagged to play its ads.
        if (isAutoPlay && isStartUserAction) {
            VideoPlayer scene = getCurrentScene();
            if(scene != null) {
                if(!scene.playbackEnabled){
                    //FOR AUTO PLAY TO PLAY ADS
                    scene.adsEnabled = true;
                }
            }
        }

        startScene(isStartUserAction);

        // A manual user play clears adsEnabled after the start. It reports a resume if the user
        // had paused the scene, and a play click otherwise.
        if (!isAutoPlay && isStartUserAction) {
            VideoPlayer scene = getCurrentScene();
            if(scene != null) {
                scene.adsEnabled = false;
                if(scene.hideable) {
                    scene.errorReporter.trackResume(scene);
                    dispatchEvent(EventKeys.buildTypedKey(scene, "resume"));
                } else {
                    scene.errorReporter.trackPlayClicked(scene);
                }
            }
        }
    }

    /**
     * Compares by identity with the head of the queue.
     */
    protected boolean isCurrentScene(VideoPlayer sceneCxt){
        VideoPlayer scene = scenes.get(0);
        if (scene != null && scene == sceneCxt) {
            return true;
        }
        return false;
    }

    // Shows the UI layer and hides it again once the keep-alive time has passed
    @Override
    public void showUiLayoutAndAutoHide() {
        Logger.trace(TAG, "showUiLayoutAndAutoHide");
        ui.setInFullscreen(fullscreenListener.isVtnVideoInFullscreen());
        uiController.showVtnUiView();

        if(!ui.isAdsEnabled()){
            return;
        }

        ui.getContentView().setVisibility(View.VISIBLE);
        uiHandler.removeCallbacksAndMessages(null);

        VideoPlayer scene = getCurrentScene();
        if (scene != null) {
            if (scene.playbackEnabled) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(
                                (keepUiUntilMs > 0)
                                        &&
                                        (keepUiUntilMs > System.currentTimeMillis())
                        ) {
                            Logger.info(TAG, "mKeepUITillMs: " + keepUiUntilMs);
                            uiHandler.removeCallbacksAndMessages(null);
                            uiHandler.postDelayed(this, 1000);
                            return;
                        }
                        hideUi();
                    }
                }, 1000);
            }

        }
    }

    /**
     * A "video_start" event also starts QoE timing. Events starting with "ad_" go to the ad
     * listener as well.
     */
    void dispatchEvent(String event) {
        if (!Utils.isNullOrEmpty(event) && event.contains("video_start")) {
            QoETracker.mPlaybackStartTime = System.currentTimeMillis();
            QoETracker.trackPlaybackStart(context, "availability");
            PlayerEventTracker.trackMediaStart(context);
        }
        listener.onVtnVideoEvent(event);
        if (event != null && event.startsWith("ad_")) {
            adListener.onVtnAdEvent(event);
        }
    }

    @Override
    public void onAdClicked() {
        VideoPlayer parRefVideoPlayer = getCurrentScene();
        if (parRefVideoPlayer != null
            && parRefVideoPlayer.type == VideoPlayer.ContentType.AD) {
            ui.triggerAdClickThrough(this, parRefVideoPlayer);
        }
    }

    protected void seekBySeconds(int seconds) {
        if(scenes != null) {
            VideoPlayer scene = scenes.get(0);
            if (scene != null && scene.type == VideoPlayer.ContentType.CONTENT) {
                if (scene.shouldStart(player)
                        && player.getCurrentPosition() >= 0
                        && player.getDuration() > 0
                        && player.getCurrentPosition() < player.getDuration()) {
                    // The step is clamped to [-60, 60] and added to the stored resume point, not
                    // the live head. The result is clamped to [0, duration - 10]. For example,
                    // playerState 100 and seconds 90 give 160.
                    int diffSec = seconds;
                    diffSec = Math.min(60, diffSec);
                    diffSec = Math.max(-60, diffSec);

                    Logger.info("REQ. seekBySecs: " + diffSec + " , cs: " + scene.playerState + " , cp: " + player.getCurrentPosition() + " , td: " + player.getDuration());
                    int playerState = Math.max(0, scene.playerState);
                    playerState += diffSec;

                    playerState = Math.min((player.getDuration() - 10), playerState);
                    playerState = Math.max(0, playerState);

                    scene.playerState = playerState;
                    player.seekTo(playerState);
                    refreshPosition();
                    return;
                }
            }
        }
    }

    /**
     * Content scenes only. The value is applied without clamping.
     */
    protected void seekTo(int playerState) {
        if(scenes != null) {
            VideoPlayer scene = scenes.get(0);
            if (scene != null && scene.type == VideoPlayer.ContentType.CONTENT) {

                scene.playerState = playerState;
                player.seekTo(playerState);
                refreshPosition();
            }
        }
    }

    public void setPipIconVisible(boolean visible) {
        ui.setPipIconVisible(visible);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    protected void onPlaybackTick() {
    }

    protected void onPlaybackStarted() {
    }

    /**
     * The autoplay setting is read only on a user action. Otherwise the current value is kept.
     */
    public void loadAutoPlayPreference(boolean isUserAction) {
        if (playlist == null) return;
        if (isUserAction) {
            this.autoPlay = playlist.getOptions().isAutoplay();
        }
    }

    /**
     * While autoplay is on, muted is always true, whatever argument is passed.
     */
    public void applyMuteState(boolean mute) {
        muted = mute || isAutoPlay();
        ui.setMuteButtons(true, muted);
        if (player != null){
            player.setMuted(muted);
        }
    }

    public void destroy() {
        destroyed = true;
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        if (player != null){
            player.destroy();
        }
    }

    public void setAdControlsVisible(boolean visible) {
        if (ui != null) {
            ui.setAdInfoBar(visible);
        }
    }

    /**
     * Recursion drops every consecutive discarded ad at the head. It stops at the first scene that
     * is not a discarded ad.
     */
    protected void advanceAdScene() {
        VideoPlayer scene = getCurrentScene();
        if (scene != null
                && scene.type == VideoPlayer.ContentType.AD
                && scene.discarded) {
            nextScene(false);
            advanceAdScene();
        }
    }

    public void toggleFullscreen(boolean isFullscreen) {
        VideoPlayer scene = getCurrentScene();
        if (scene != null) {
            String key = "";
            if (isFullscreen) {
                scene.errorReporter.trackFullscreen(scene);
                key = "fullscreen";
            } else {
                scene.errorReporter.trackExitFullscreen(scene);
                key = "exitFullscreen";
            }
            dispatchEvent(EventKeys.buildTypedKey(scene, key));
        }
    }

    /**
     * Returns 0 unless the current scene reports that it should start with this player.
     */
    protected int getCurrentPosition() {
        VideoPlayer videoPlayer = getCurrentScene();
        if(videoPlayer != null && videoPlayer.shouldStart(player)) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    protected int getDuration() {
        VideoPlayer videoPlayer = getCurrentScene();
        if(videoPlayer != null && videoPlayer.shouldStart(player)) {
            return player.getDuration();
        }
        return 0;
    }

    protected VideoPlayer getCurrentScene() {
        if (scenes.size() == 0) {
            return null;
        }
        return scenes.get(0);
    }

    public Context getContext() {
        return context;
    }

    public int getContentWatchTime() {
        VideoPlayer videoPlayer = getCurrentScene();
        if(videoPlayer != null
                && videoPlayer.shouldStart(player)
                && videoPlayer.type == VideoPlayer.ContentType.CONTENT) {
            return (int) videoPlayer.watchTime;
        }
        return 0;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        handleAudioFocusChange(focusChange);
    }

    // MediaPlayer.OnCompletionListener


    @Override
    public void onCompletion(MediaPlayer mp) {
        VideoPlayer currentScene = getCurrentScene();
        boolean hasContentToPlay = false;
        if (currentScene != null
                && currentScene.started) {
            hasContentToPlay = true;
        }
        // Completion from the media player is ignored for scenes not eligible for completion. Only
        // a call with a null MediaPlayer goes ahead regardless.
        if (!hasContentToPlay && mp != null) {
            Logger.debug(TAG, "onCompletion skipped");
            return;
        }
        if (currentScene != null && currentScene.type == VideoPlayer.ContentType.CONTENT){
            if(currentScene.contentCompleted){
                Logger.debug(TAG, "DUPLICATE SCENE COMPLETED SKIPPED");
                return;
            }
            currentScene.contentCompleted = true;
        }

        Logger.debug(TAG, "onCompletion");
        nextScene(true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        VideoPlayer currentScene = getCurrentScene();
        if (currentScene == null || currentScene.errorReported){
            Logger.debug(TAG, "onError skipped");
            return true;
        }

        Logger.debug(TAG, "onError");
        currentScene.errorReported = true;
        VtnError vtnError = null;

        if (currentScene.type == VideoPlayer.ContentType.CONTENT) {
            vtnError = VtnError.fromErrorCode(VastErrorCode.EC_900);
        } else {
            vtnError = VtnError.fromErrorCode(VastErrorCode.EC_900);
            if (mp != null) {
                switch (what){
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        vtnError = VtnError.fromErrorCode(VastErrorCode.EC_900);
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        vtnError = VtnError.fromErrorCode(VastErrorCode.EC_900).setDescription("Media server died.");
                        break;
                }
                // The extra code, when it matches, overrides the mapping chosen from what.
                switch (extra){
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        vtnError = VtnError.fromErrorCode(VastErrorCode.EC_405).setDescription("Bitstream is not conforming to the related coding standard or file spec.");
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        // After playback has made progress (lastPosition > 0), an IO error keeps
                        // the code chosen by the first switch.
                        if (currentScene.lastPosition <= 0) {
                            vtnError = VtnError.fromErrorCode(VastErrorCode.EC_401).setDescription("File or network related operation errors.");
                        }
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        vtnError = VtnError.fromErrorCode(VastErrorCode.EC_405).setDescription("Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        vtnError = VtnError.fromErrorCode(VastErrorCode.EC_402).setDescription("Some operation takes too long to complete.");
                        break;
                }
            }
        }
        Logger.debug(TAG, "onError: trackers trigger: "+ vtnError);
        currentScene.errorReporter.trackError(currentScene, vtnError);

        if (currentScene.type == VideoPlayer.ContentType.AD) {
            adListener.onVtnAdError();
        }
        // contentCompleted is shared with onCompletion, so an error and a completion on the same
        // content scene advance the queue only once. loadScene resets it.
        if (currentScene.type == VideoPlayer.ContentType.CONTENT){
            if(currentScene.contentCompleted){
                Logger.debug(TAG, "DUPLICATE SCENE COMPLETED SKIPPED");
                return true;
            }
            currentScene.contentCompleted = true;
        }
        // Advancing with isCompleted = false means no complete event is tracked. An offline
        // content scene is retried instead of removed.
        nextScene(false);
        return true;
    }

    // MediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug(TAG, "onPrepared");

        if (scenes.size() == 0) {
            return;
        }

        VideoPlayer scene = scenes.get(0);
        if (scene != null ) {
            // paused is set on prepare and cleared in loadScene and onMediaPreparing. auditScene's
            // first branch depends on it being set here.
            scene.paused = true;
            Logger.info(TAG, "onPrepared starts at " + scene.playerState + " | ph:" + player.getCurrentPosition());
            if (scene.playerState > 0 && scene.shouldStart(player)) {
                // A seek is only needed when the play head is not already near the requested start
                int diffSec = Math.abs(player.getCurrentPosition() - scene.playerState);
                if(diffSec < 5){
                    Logger.info(TAG, "SEEK ON onPrepared SKIPPED. ph:" + player.getCurrentPosition() + " , reqStart:" + scene.playerState);
                } else {
                    player.seekTo(scene.playerState);
                }
            }
            if(scene.playbackEnabled){
                requestAudioFocus();
            }
            // The UI is prepared before the scene is started or paused, so the start or pause sees
            // the ad bars and interactions already bound.
            onSceneReady();
            if (scene.playbackEnabled) {
                startScene(false);
            } else {
                pauseScene(false);
            }
        }
    }

    public List<String> getSubtitleNames() {
        List<String> subtitleNames = new ArrayList<>();
        if(playlist != null) {
            List<SubtitleTrack> subtitles = playlist.getSubtitles();
            if(subtitles != null  && subtitles.size() > 0) {
                // "None" is added only when subtitles exist. Otherwise the list is empty.
                subtitleNames.add("None");
                for (SubtitleTrack subtitle: subtitles) {
                    subtitleNames.add(subtitle.getName());
                }
            }
        }
        return subtitleNames;
    }

    public boolean isLiveStream() {
        boolean isLive = false;
        if (playlist != null) {
            PlaylistItemSource opts = new PlaylistItemSource(playlist);
            isLive = opts.isLive();
        }
        return isLive;
    }

    public boolean isPlayingNow() {
        VideoPlayer scene = getCurrentScene();
        if (scene != null
                && scene.shouldStart(player)
                && scene.playbackEnabled
                && player.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * The player is destroyed before every load, even when the queue is empty. After
     * onViewDestroyed or destroy, nothing is loaded.
     */
    protected void loadScene() {

        if(destroyed) {
            Logger.info("PLAYER VIEW ALREADY DESTROYED. THUS SKIPPING PLAYER LOADING.");
            return;
        }

        if(player != null){
            player.destroy();
        }

        if (scenes.size() == 0) {
            return;
        }

        Logger.debug(TAG, "loadScene");
        onBeforeLoad();

        for (int scene=0;scene<scenes.size();scene++){
            Logger.info("SCENE SHOT ("+scene+") at: "+scenes.get(scene).playerState+" tag: "+scenes.get(scene).url);
        }

        VideoPlayer scene = scenes.get(0);
        if (scene != null) {

            scene.paused = false;
            scene.contentCompleted = false;

            if (scene.playbackEnabled){
                ui.toggleLoader(true, "loadScene", player);
            }

            if (scene.type == VideoPlayer.ContentType.AD){
                // An ad scene is handed to the player only after adStarted is set. Before that
                // only the UI state is refreshed.
                if(scene.adStarted){

                    Logger.info("loadScene ad tag : " + scene.url);
                    Logger.info("loadScene ad media: " + scene.selectedUrl);
                    Logger.info("loadScene play: " + scene.playbackEnabled);

                    scene.contentCompleted = false;
                    // Pod info from the previous ad is dropped so the new ad's bars are not drawn
                    // with it.
                    adPodInfo = null;

                    if(scene.adFallbackEnabled){

                        if(scene.adFallbackStartMs <= 0){
                            Logger.info("AD_RENDER: AD FALLBACK REQUEST TO LOAD");
                            scene.adFallbackStartMs = System.currentTimeMillis();
                        }

                        // The fallback tracking URLs are pinged on every load of a fallback ad
                        // scene.
                        if(scene.fallbackUrls != null
                           && scene.fallbackUrls.size() > 0) {
                            Utils.pingAll(scene.fallbackUrls);
                        }
                    }

                    player.load(scene.selectedUrl, scene.adsManager, scene.playerState);
                    applyMuteState(muted);
                    prepareSceneUi();
                }
            } else {
                Logger.info("AD_RENDER: CONTENT REQUEST TO LOAD");
                scene.contentCompleted = false;
                player.load(scene.selectedUrl, scene.adsManager, scene.playerState);
                applyMuteState(muted);
                prepareSceneUi();
            }
            updateUiState();
            if (scene.playbackEnabled) {
                hideUi();
            } else {
                showUiLayoutAndAutoHide();
            }
        }
    }

    protected void onSceneStarted() {
        VideoPlayer currentScene = getCurrentScene();
        if (currentScene != null) {
            ui.setLogoVisible(false);

            currentScene.awaitingResume = false;

            if (currentScene.type == VideoPlayer.ContentType.AD) {
                currentScene.pendingStart = false;

                if (player.getDuration() > 0) {
                    ui.setAdInfoBarVisible(true, currentScene.playbackEnabled);
                }
            }

            if (currentScene.playbackEnabled) {
                hideUi();
            }
            ui.setSettingsIconVisible(currentScene.type == VideoPlayer.ContentType.CONTENT && (player.isReady() || playlist.hasSubtitles()));
        }
        updateUiState();
    }
}
