/*
 * Hosts the embedded video player for one video, chosen by the "vtn_video_key" intent extra,
 * together with a title header, skip-backward and skip-forward buttons, a Cast button and an
 * optional restricted-viewing overlay. onCreate builds the player, attaches the user meta, loads
 * the key and then either starts local playback or hands the video to a connected Cast session.
 * Player callbacks arrive through the listener interfaces and update a shared flag that tells ad
 * playback from content, which gates when the external controls may appear. Up-next autoplay and
 * the overlay's navigation buttons both resolve a nav URL through the routing API and replace this
 * page with the routed activity. onResume and onPause keep an active-page flag, and that flag
 * decides whether a routed activity is started or the page only finishes.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.cast.VtnCastHandler;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.player.restrictedViewing.VtnRestrictedViewingManager;
import com.jalnelin.theme.app.venus.model.video.player.restrictedViewing.VtnVideoPlayerRestrictedViewingVH;
import com.jalnelin.theme.app.venus.model.video.player.v1.lib.VtnNextVideoHandler;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;

import org.json.JSONObject;

/**
 * Subclasses supply only hideVtnSystemUI; everything else is wired here, and the page acts as
 * player listener, UI controller and fullscreen listener for its own player.
 */
abstract class VtnBaseVideoPlayerActivity_v1 extends VtnBaseAppCompatActivity implements VtnPlayerListener, VtnUiController, VtnFullscreenListener {

    /**
     * Main-thread handler used only for routing retries; it is cleared whole before each offline
     * retry and in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * True between onResume and onPause; handleRouterModel starts the routed activity only while
     * it is true.
     */
    private boolean mIsPageInActiveState = false;
    /**
     * True while content, not an ad, is playing; set by onVtnVideoEvent and
     * onVtnVideo_UpdateProgressView and read when showing or hiding the external controls.
     */
    private boolean mIsPlayerInVideoSession = false;

    private MediaRouteButton mMediaRouteButton;
    private CastContext mCastContext;

    protected VtnVideoPlayer mPlayer;
    private VtnMeta mPlayerMeta;
    private String mVideoKey;
    /**
     * Written only by toggleVtnFullscreen and reported back through isVtnVideoInFullscreen.
     */
    protected boolean misVtnVideoInFullscreen;
    private Context mContext;
    private Activity mActivity;
    private View mVideoPlayerHeader;
    private View mView_vtn_play_controls_hld;

    private VtnCastHandler mVtnCastHandler;
    private VtnNextVideoHandler mVtnNextVideoHandler;
    private VtnRestrictedViewingManager mVtnRestrictedViewingManager;

    /**
     * Set to true here just before an up-next or routed activity is launched; nothing in this
     * class resets it.
     */
    public static boolean VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY = false;
    public static VtnHybridDetailWidget __DATA_NODE_RESTRICTED_VIEWING_OBJ;
    /**
     * Watch time in seconds past which the overlay is shown; 0 means not yet read from the
     * restriction data.
     */
    private int mRestrictedViewingCuePointInSecs = 0;
    private VtnVideoPlayerRestrictedViewingVH mRestrictedViewing = new VtnVideoPlayerRestrictedViewingVH();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        mContext = this;

        setContentView(R.layout.vtn_video_player_page);

        // The handler is made before mPlayer and mVideoKey are assigned, so its callbacks check
        // both for null in case the session reports early.
        mVtnCastHandler = new VtnCastHandler(this) {
            @Override
            protected void onVtnCastSessionStarted() {
                super.onVtnCastSessionStarted();
                if(mPlayer != null) {
                    mPlayer.pause();
                }
            }

            @Override
            protected void requestVtnCastMediaForPlayback() {
                if(mPlayer != null && mVideoKey != null) {
                    // Re-adds the same user params that onCreate attached, so the cast request
                    // carries the same user id, ad id and flags as local playback.
                    if(mPlayerMeta != null) {
                        mPlayer.addUserParams(mPlayerMeta);
                    }
                    mPlayer.requestForCastVideoByKey(mVideoKey);
                }
            }
        };
        mVtnCastHandler.onCreate();

        mPlayer = findViewById(R.id.video_player);
        mRestrictedViewing.rootView = findViewById(R.id.hld_player_restricted_viewing);
        mRestrictedViewing.hld_message = findViewById(R.id.hld_message);
        mRestrictedViewing.message = findViewById(R.id.message);
        mRestrictedViewing.hld_btn_primary = findViewById(R.id.hld_btn_primary);
        mRestrictedViewing.btn_primary = findViewById(R.id.btn_primary);
        mRestrictedViewing.hld_btn_secondary = findViewById(R.id.hld_btn_secondary);
        mRestrictedViewing.btn_secondary = findViewById(R.id.btn_secondary);

        String mHostType = mContext.getResources().getString(R.string.vtn_player_host_type);
        // Any host type other than "live" sets the player up in debug mode.
        String mPlayerMode = (mHostType.equals("live")) ? "release" : "debug";

        mPlayer.setUpHost(mPlayerMode);
        mPlayer.buildPlayer(getString(R.string.jalnelin_app_key), VtnVideoUiView.PLAYER_EMBEDDED, VtnVideoInfoView.PLAYER_EMBEDDED, this);
        mPlayer.setUiController(this);
        mPlayer.setFullscreenListener(this);
        if (mContext != null) {
            mPlayer.setUpVtnLog(mContext, mContext.getResources().getBoolean(R.bool.vtn_enable_log));
        }
        mPlayer.canBeMutePlayerOnStart(false);

        mVtnCastHandler.setVideoPlayerForCast(mPlayer);
        mPlayer.setVtnCastMediaListener(mVtnCastHandler);

        VtnLog.trace("video key: " + getIntent().getStringExtra("vtn_video_key"));

        VtnUserProfile mUserProfile = new VtnUserProfile(mContext);

        VtnMeta mMeta = new VtnMeta();

        mMeta.meta("user_id", mUserProfile.getUserId());
        mMeta.meta("device_ad_id", mUserProfile.getAdvertisingId());

        mMeta.meta(VtnUtils.getPlayerParamKeyFor4kDetection(), VtnUtils.getPlayerParamValueFor4kDetection(this));

        // The extra defaults to true; only an explicit false adds skip_cw to the meta.
        boolean mResumeVideo = getIntent().getBooleanExtra("vtn_resume_video", true);
        if (!mResumeVideo) {
            mMeta.meta("skip_cw", Boolean.TRUE);
        }

        mPlayerMeta = mMeta;
        mPlayer.addUserParams(mMeta);

        // Paused before loading so nothing plays until the branch below decides between local
        // playback and Cast.
        mPlayer.pause();

        mVideoKey = getIntent().getStringExtra("vtn_video_key");

        mPlayer.loadVideoByKey(mVideoKey);

        new VtnFacebookUtils(mContext).logViewContentEvent(
                "video",
                String.valueOf(getIntent().getStringExtra("vtn_video_title")),
                String.valueOf(getIntent().getStringExtra("vtn_video_id"))
        );

        // With a Cast session already connected the video goes to the receiver and the local
        // player stays paused; otherwise it starts locally.
        if (mVtnCastHandler != null && mVtnCastHandler.isConnected()) {
            mPlayer.pause();
            mPlayer.requestForCastVideoByKey(mVideoKey);
        } else {
            mPlayer.start();
        }

        // These setup calls fill in the fields that the player callbacks read, such as the header,
        // the controls and the up-next handler; the callbacks check them for null in case they
        // fire before this point.
        setupRestrictedViewingManager();

        setupUpNextVideo();

        setupPageNavSection();

        setupPlayerExternalControls();

        CastContext.getSharedInstance(this);

        mMediaRouteButton = findViewById(R.id.media_route_button);

        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
            mMediaRouteButton);

        mCastContext = CastContext.getSharedInstance(this);

        VtnActivityManager.reqVtnInvalidateVideoPlayerPageActivityState();

    }

    @Override
    protected void onResume() {

        // The Cast handler is resumed before the activity's own onResume, and the page is marked
        // active only after the player has resumed.
        if(mVtnCastHandler != null) {
            mVtnCastHandler.onResume();
        }

        super.onResume();
        if(mPlayer != null) {
            mPlayer.onResume();
        }

        mIsPageInActiveState = true;
    }

    @Override
    protected void onPause() {

        if(mVtnCastHandler != null) {
            mVtnCastHandler.onPause();
        }

        super.onPause();
        if(mPlayer != null) {
            mPlayer.onPause();
        }

        mIsPageInActiveState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayer != null) {
            mPlayer.destroy();
        }
        if(mVtnRestrictedViewingManager != null) {
            mVtnRestrictedViewingManager.destroy();
        }
        // Clearing mContext makes a routing response that arrives after destruction return early
        // in onResult.
        mContext = null;
        mActivity = null;

        // Drops any pending offline retry of fetchRoutingData so it cannot fire after the page is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected abstract void hideVtnSystemUI();

    @Override
    public Boolean isVtnVideoInFullscreen() {
        return misVtnVideoInFullscreen;
    }

    /**
     * Turns the page; the configuration change that follows hides or shows the system bars. The
     * sensor gets the orientation back after 4 s, as on the live and inline pages (posted on the
     * player, since mHandler's users clear it whole).
     */
    @Override
    public void toggleVtnFullscreen(boolean isFullScreen) {
        misVtnVideoInFullscreen = isFullScreen;
        setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (getResources().getBoolean(R.bool.vtn_player_restore_sensor_orientation_on_toggle)) {
            // Removing the pending restore first restarts the 4 s window on each toggle: toggles
            // at 0 s and 3 s restore the sensor at 7 s, not at 4 s. Nothing is posted when the
            // boolean resource is false.
            mPlayer.removeCallbacks(mRestoreSensorOrientation);
            mPlayer.postDelayed(mRestoreSensorOrientation, 4000);
        }
    }

    private final Runnable mRestoreSensorOrientation = () -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    @Override
    public void showVtnUiView() {
        if (mVideoPlayerHeader != null) {
            mVideoPlayerHeader.setVisibility(View.VISIBLE);
        }

        // The skip controls appear only during content and never for live streams; during an ad,
        // or while the controls are not yet set up, only the header is shown.
        if (mIsPlayerInVideoSession && mView_vtn_play_controls_hld != null) {
            if(mPlayer != null && !mPlayer.isLiveStreamContent()) {
                mView_vtn_play_controls_hld.setVisibility(View.VISIBLE);
            }
        }

        hideVtnSystemUI();
    }

    @Override
    public void hideVtnUiView() {
        if (mVideoPlayerHeader != null) {
            mVideoPlayerHeader.setVisibility(View.GONE);
        }

        if (mIsPlayerInVideoSession && mView_vtn_play_controls_hld != null) {
            mView_vtn_play_controls_hld.setVisibility(View.GONE);
        }

        if (mView_vtn_play_controls_hld != null) {
            mView_vtn_play_controls_hld.setVisibility(View.GONE);
        }

        hideVtnSystemUI();
    }

    @Override
    public void onVtnVideoReady(VtnVideoInfo videoInfo) {
        // Plays locally when there is no Cast handler or it is not connected; with a connected
        // session the local player is kept paused.
        if (mPlayer != null && (mVtnCastHandler == null || !mVtnCastHandler.isConnected())){
            mPlayer.start();
        }

        else if (mPlayer != null){
            mPlayer.pause();
        }
    }

    @Override
    public void onVtnVideoPlaybackCompleted() {

        // Moves on to the next video only when autoplay is enabled

        if(!VtnBaseApiConfig.isRecommendedVideoAutoPlayEnabled(mActivity)) {
            return;
        }

        // The handler is null when no up-next nav URL was given, so playback just ends in that
        // case.
        if (mVtnNextVideoHandler != null) {
            mVtnNextVideoHandler.execute();
        }

    }

    @Override
    public void onVtnVideoEvent(String event) {
        VtnLog.trace("video event: " + event);

        // Track whether the player is in an ad or in the video content
        if (event != null) {
            if (event.contains("ad")) {
                mIsPlayerInVideoSession = false;
            }

            if (event.contains("video")) {
                mIsPlayerInVideoSession = true;
            }
        }
    }

    private void setupRestrictedViewingManager() {

        // The static is read once per onCreate; the overlay stays off when it holds nothing.
        VtnHybridDetailWidget mVtnVideoData = __DATA_NODE_RESTRICTED_VIEWING_OBJ;
        // Consumed here, so a later launch without restriction data starts unrestricted.
        __DATA_NODE_RESTRICTED_VIEWING_OBJ = null;

        if (mVtnVideoData == null) return;

        if (mVtnVideoData == null) {
            return;
        }

        VtnLog.trace("SETUP: RestrictedViewingManager");

        // The overlay starts hidden and is shown only by a poll that finds the watch time past the
        // cue point.
        mRestrictedViewing.rootView.setVisibility(View.GONE);

        // Stops any earlier manager before deciding whether this video has a restriction at all.
        if (mVtnRestrictedViewingManager != null) {
            mVtnRestrictedViewingManager.destroy();
        }

        if (!mVtnVideoData.hasRestrictedViewing()) {
            VtnLog.trace("UNAVAILABLE: RestrictedViewing");
            return;
        }

        if (mVtnRestrictedViewingManager == null) {
            // The anonymous manager reads mVtnVideoData, the local copy taken above, so clearing
            // the static has no effect on it.
            mVtnRestrictedViewingManager = new VtnRestrictedViewingManager() {
                @Override
                public void onVtnPollRequest() {

                    if (mPlayer == null) {
                        return;
                    }

                    if (mVtnVideoData == null) {
                        return;
                    }

                    if (!isActive()) {
                        return;
                    }

                    // The first poll loads the limit; a limit of 0 or below is loaded again on
                    // every poll and never raised by the interval.
                    if (mRestrictedViewingCuePointInSecs <= 0) {
                        mRestrictedViewingCuePointInSecs = mVtnVideoData.getRestrictedViewing().getLimitInSecs();
                    }

                    VtnLog.trace("POLL: RestrictedViewingManager:  LIMIT: " + mRestrictedViewingCuePointInSecs  + " , WT: " + mPlayer.getCurrentContentWatchTime());
                    // Example with a limit of 300 s, recurring every 120 s: at 301 s of watch time
                    // the overlay shows and the cue moves to 420, so it shows again after 420 s.
                    // Without recurrence the cue stays at 300 and each poll past it shows the
                    // overlay again.
                    if (mRestrictedViewingCuePointInSecs < mPlayer.getCurrentContentWatchTime()) {
                        mRestrictedViewing.rootView.setVisibility(View.VISIBLE);
                        if (mVtnVideoData.getRestrictedViewing().isRecurring()) {
                            mRestrictedViewingCuePointInSecs += mVtnVideoData.getRestrictedViewing().getIntervalInSecs();
                        }
                    }
                }

                @Override
                protected void onVtnPrimaryButtonClicked() {
                    if (mVtnVideoData == null) {
                        return;
                    }
                    // A nav URL button routes away and hides the overlay; the manager is stopped
                    // only for a one-time restriction, so a recurring one keeps polling.
                    if (mVtnVideoData.getRestrictedViewing().getPrimaryActionButton().isNavUrlButton()) {
                        fetchRoutingData(mVtnVideoData.getRestrictedViewing().getPrimaryActionButton().getNavURL().getNavURL());
                        mRestrictedViewing.rootView.setVisibility(View.GONE);
                        if (mVtnRestrictedViewingManager != null && !mVtnVideoData.getRestrictedViewing().isRecurring()) {
                            mVtnRestrictedViewingManager.destroy();
                        }
                    } else {
                        handleBtnAction(mVtnVideoData.getRestrictedViewing().getPrimaryActionButton().getAction());
                    }
                }

                @Override
                protected void onVtnSecondaryButtonClicked() {
                    if (mVtnVideoData == null) {
                        return;
                    }
                    if (mVtnVideoData.getRestrictedViewing().getSecondaryActionButton().isNavUrlButton()) {
                        fetchRoutingData(mVtnVideoData.getRestrictedViewing().getSecondaryActionButton().getNavURL().getNavURL());
                        mRestrictedViewing.rootView.setVisibility(View.GONE);
                        if (mVtnRestrictedViewingManager != null && !mVtnVideoData.getRestrictedViewing().isRecurring()) {
                            mVtnRestrictedViewingManager.destroy();
                        }
                    } else {
                        handleBtnAction(mVtnVideoData.getRestrictedViewing().getSecondaryActionButton().getAction());
                    }
                }

                // Only "continue" has an effect: it hides the overlay and, for a one-time
                // restriction, stops the manager. Any other action name is ignored.
                private void handleBtnAction(String mActionName) {
                    if (mActionName == null) {
                        return;
                    }
                    if (mVtnVideoData == null) {
                        return;
                    }

                    VtnLog.trace("ACTION: " + mActionName);

                    if ("continue".equals(mActionName)) {
                        if (mVtnRestrictedViewingManager != null && !mVtnVideoData.getRestrictedViewing().isRecurring()) {
                            mVtnRestrictedViewingManager.destroy();
                        }
                        mRestrictedViewing.rootView.setVisibility(View.GONE);
                        return;
                    }

                }

            };
        }

        // Binds the overlay views and restriction data, then starts polling; this also runs when
        // an earlier manager was reused.
        mVtnRestrictedViewingManager.setupView(mRestrictedViewing, mVtnVideoData.getRestrictedViewing());
        mVtnRestrictedViewingManager.start();
        VtnLog.trace("STARTED: RestrictedViewingManager");
    }


    private void setupUpNextVideo() {

        // Up-next is set up only when recommended autoplay is enabled and a non-empty
        // "vtn_up_nav_url" extra was given.
        if(!VtnBaseApiConfig.isRecommendedVideoAutoPlayEnabled(mActivity)) {
            return;
        }

        String mNavigationURL = getIntent().getStringExtra("vtn_up_nav_url");

        if (mNavigationURL == null || "".equals(mNavigationURL)) {
            return;
        }

        // Cancels any earlier handler before a new one replaces it.
        if(mVtnNextVideoHandler != null) {
            mVtnNextVideoHandler.cancel();
        }

        mVtnNextVideoHandler = new VtnNextVideoHandler(mActivity) {
            @Override
            protected String getTitle() {
                return getIntent().getStringExtra("vtn_up_next_name");
            }

            @Override
            protected String getBackgroundImageUrl() {
                return getIntent().getStringExtra("vtn_up_next_bg");
            }

            @Override
            protected void playNextVideo() {

                VtnLog.d("playNextVideo: setResult: RESULT_OK");

                // The URL is read from the intent again at play time; when it is missing the
                // prompt is hidden instead of routing.
                String mNavigationURL = getIntent().getStringExtra("vtn_up_nav_url");

                if (mNavigationURL == null || "".equals(mNavigationURL)) {
                    hide();
                    return;
                }

                fetchRoutingData(mNavigationURL);
            }

            @Override
            protected void onCloseClicked() {
                hide();
            }
        };

        mVtnNextVideoHandler.setupUI();
    }

    // For API Based Navigation

    private void fetchRoutingData(final String mNavURL) {
        // Offline, the fetch is retried every 2000 ms until the network returns; clearing the
        // handler first leaves only one pending retry.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData(mNavURL);
                }
            }, 2000);
            return;
        }

        new GetRoutingHandle(mContext) {

            @Override
            protected void onResult(JSONObject responseObj) {
                // A response that arrives after onDestroy cleared mContext is dropped.
                if (VtnBaseVideoPlayerActivity_v1.this.mContext == null) {
                    return;
                }
                hideVtnLoaderView();
                VtnRouter mRouter = new VtnRouter(responseObj);
                mRouter.setRouteSourceUrl(mNavURL);
                handleRouterModel(mRouter);
            }

            @Override
            protected void onError() {
                // The retry is scheduled on mHandler, so onDestroy cancels it along with offline
                // retries.
                delayedRetry(mHandler);
            }

        }.setURL(mNavURL).fetch();

    }

    // Nav URL Router

    private void handleRouterModel(VtnRouter router) {
        String mAPIURLFetch = router.getApiUrl();
        String mIntentName = router.getIntentName();
        Intent mIntent = router.getIntentToLoad(mContext);
        // Nothing happens when the router yields no intent. With an intent, an active page
        // launches it with CLEAR_TOP and the autoplay flag, while a paused page only finishes
        // without launching.
        if (mIntent != null) {
            if(mIsPageInActiveState) {
                VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY = true;
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("vtn_from_auto_play", true);
                startActivity(mIntent);
            }
            finish();
            VtnAppAnimation.overridePendingTransition(this);
        }
        return;
    }

    // Header with the video title and the back button

    private void setupPageNavSection() {
        mVideoPlayerHeader = findViewById(R.id.vtn_video_player_head_nav_hld);
        TextView mView_vtn_nav_title = mVideoPlayerHeader.findViewById(R.id.vtn_nav_title);
        mView_vtn_nav_title.setText(VtnUtils.formatHTML(getIntent().getStringExtra("vtn_video_title")));
        // The click listener only logs; the back action runs from the touch-down wrapper, so the
        // page closes on press rather than on release.
        mVideoPlayerHeader.findViewById(R.id.vtn_nav_btn).setOnClickListener(getDummyClickListener());
        mVideoPlayerHeader.findViewById(R.id.vtn_nav_btn).setOnTouchListener(getTouchDownListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                VtnAppAnimation.overridePendingTransition(mActivity);
                return false;
            }
        }));
    }

    // Forwards only ACTION_DOWN events to the given listener

    private View.OnTouchListener getTouchDownListener(final View.OnTouchListener mOnTouchListener) {
        // Events other than ACTION_DOWN return false without calling the wrapped listener, so each
        // press triggers the action once.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent == null) {
                    return false;
                }
                if(motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if(mOnTouchListener != null) {
                    return mOnTouchListener.onTouch(view, motionEvent);
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VtnLog.trace("Dummy onClick");
            }
        };
    }

    private void setupPlayerExternalControls() {
        mView_vtn_play_controls_hld = findViewById(R.id.vtn_play_controls_hld);
        // Both labels show the same integer resource, the amount moved by each skip button.
        String mDuration = String.valueOf(mContext.getResources().getInteger(R.integer.vtn_player_moveduration_int));
        TextView mLabel_backward = mView_vtn_play_controls_hld.findViewById(R.id.label_backward);
        mLabel_backward.setText(mDuration);
        TextView mLabel_forward = mView_vtn_play_controls_hld.findViewById(R.id.label_forward);
        mLabel_forward.setText(mDuration);
        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_backward).setOnClickListener(getDummyClickListener());
        // As with the back button, each skip fires on touch-down and does nothing once the player
        // is gone.
        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_backward).setOnTouchListener(getTouchDownListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mPlayer != null) {
                    mPlayer.moveBackward();
                }
                return false;
            }
        }));
        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_forward).setOnClickListener(getDummyClickListener());
        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_forward).setOnTouchListener(getTouchDownListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mPlayer != null) {
                    mPlayer.moveForward();
                }
                return false;
            }
        }));
    }

    @Override
    public void onVtnVideo_UpdateProgressView(String mAdSequence, boolean isCanBeSkippable, int nTotalAdCount, int nAdSequenceNr, int nCanBeSkipAt, int nCurrentPlayDuration) {
        // Null or empty sequences leave the session flag and the controls unchanged.
        if(mAdSequence == null || VtnUtils.isEmptyStr(mAdSequence)) return;
        // contains is case-sensitive here, while the hide test below ignores case; a sequence
        // equal to "ad" in any case hides the controls without changing the session flag.
        if(mAdSequence.contains("AD")) {
            mIsPlayerInVideoSession = false;
        }
        if(mAdSequence.contains("CONTENT")) {
            mIsPlayerInVideoSession = true;
        }
        if(mAdSequence.equalsIgnoreCase("AD")) {
            if(mView_vtn_play_controls_hld != null) {
                mView_vtn_play_controls_hld.setVisibility(View.GONE);
            }
        }
    }

    private void hideVtnLoaderView() {
    }

}
