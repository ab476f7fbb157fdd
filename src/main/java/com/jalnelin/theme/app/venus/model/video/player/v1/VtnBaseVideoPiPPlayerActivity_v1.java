/*
 * Hosts an embedded video player page. onCreate wires the player to its UI view, a cast handler,
 * user metadata and the video key from the launching intent, then either starts local playback or
 * hands the video to a connected cast session. Player callbacks and the UI-controller methods
 * drive the overlay: the header and seek controls are shown, then hidden by a one-second check
 * once playback is running. An optional restricted-viewing overlay is armed from a static field
 * read once at creation. Nav-URL buttons on that overlay and the up-next card leave the page
 * through fetchRoutingData, which resolves the URL into an intent and finishes this activity. One
 * Handler carries both auto-hide and routing-retry work, told apart by token objects, and
 * onDestroy clears both.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
 * A subclass must supply hideVtnSystemUI, which both showVtnUiView and hideVtnUiView call on every
 * show or hide.
 */
abstract
class VtnBaseVideoPiPPlayerActivity_v1 extends VtnBaseAppCompatActivity implements VtnPlayerListener, VtnUiController, VtnFullscreenListener {

    /**
     * Created while the activity is constructed, so it posts to that thread's looper. Auto-hide
     * and routing-retry runnables are posted with one of the two tokens below, so each kind can be
     * cancelled without touching the other.
     */
    private Handler mHandler = new Handler();
    /**
     * These tokens are used only by identity, as the token argument of postAtTime and
     * removeCallbacksAndMessages.
     */
    private final Object mAutoHideToken = new Object();
    private final Object mRoutingRetryToken = new Object();

    /**
     * Set to null in onDestroy; the routing result callback checks it to drop responses that
     * arrive after the page is gone.
     */
    protected Context mContext;
    private Activity mActivity;

    private boolean mIsInPictureInPictureMode;

    /**
     * True only between onResume and onPause. handleRouterModel starts the next activity only
     * while it is true, and otherwise just finishes.
     */
    private boolean mIsPageInActiveState = false;
    /**
     * Updated by onVtnVideoEvent. The seek controls are shown or hidden only while it is true, so
     * during an ad they keep whatever visibility they had.
     */
    private boolean mIsPlayerInVideoSession = false;
    /**
     * Starts true so onVtnVideoReady can start playback before the first onResume. It is cleared
     * in onPause, so a video that becomes ready in the background stays unstarted.
     */
    private boolean mIsPlayerActiveMode = true;

    protected VtnVideoPlayer mPlayer;
    protected VtnVideoUiView mUiView;

    private View mVideoPlayerHeader;
    private View mView_vtn_play_controls_hld;
    /**
     * Read from the "vtn_video_key" extra and used for both local loading and cast requests. Cast
     * requests do nothing while it is null.
     */
    private String mVideoKey;

    /**
     * Kept so that each cast request re-sends the same user params as the local load.
     */
    private VtnMeta mPlayerMeta;

    private VtnNextVideoHandler mVtnNextVideoHandler;

    private VtnRestrictedViewingManager mVtnRestrictedViewingManager;
    /**
     * Watch-time threshold in seconds. Zero means not yet set, and the first poll loads the limit
     * into it. Example: with a limit of 60 and a recurring interval of 30, the overlay appears
     * once watch time passes 60, and again once it passes 90.
     */
    private int mRestrictedViewingCuePointInSecs = 0;
    private VtnVideoPlayerRestrictedViewingVH mRestrictedViewing = new VtnVideoPlayerRestrictedViewingVH();

    private VtnCastHandler mVtnCastHandler;
    private MediaRouteButton mMediaRouteButton;
    private CastContext mCastContext;

    private boolean canShowPipIconOnPlayerYN = false;

    /**
     * Written only by toggleVtnFullscreen and returned by isVtnVideoInFullscreen.
     */
    protected boolean misVtnVideoInFullscreen;

    protected String mVideoEvent;
    /**
     * Read once and cleared by setupRestrictedViewingManager during onCreate. It must therefore
     * hold the widget before this activity is created; a null value means no restriction.
     */
    public static VtnHybridDetailWidget __DATA_NODE_RESTRICTED_VIEWING_OBJ;
    /**
     * This class only ever sets it to true, in handleRouterModel, just before starting the routed
     * page.
     */
    public static boolean VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;

        setContentView(R.layout.vtn_video_player_page);
        // The cast handler is created before mPlayer is looked up, so both overrides guard against
        // a null player.
        mVtnCastHandler = new VtnCastHandler(this) {
                @Override
                protected void onVtnCastSessionStarted() {
                    // Pausing local playback when a session starts keeps the video from playing on
                    // the device and the receiver at once.
                    super.onVtnCastSessionStarted();
                    if(mPlayer != null) {
                        mPlayer.pause();
                    }
                }

                @Override
                protected void requestVtnCastMediaForPlayback() {
                    if(mPlayer == null || mVideoKey == null) {
                        return;
                    }

                    if(mPlayerMeta != null) {
                        mPlayer.addUserParams(mPlayerMeta);
                    }
                    mPlayer.requestForCastVideoByKey(mVideoKey);
                }
            };
        mVtnCastHandler.onCreate();

        mPlayer = findViewById(R.id.video_player);
        mUiView = findViewById(R.id.ui_view);

        // The overlay views are bound into the holder here; setupRestrictedViewingManager later
        // passes the holder to the manager.
        mRestrictedViewing.rootView = findViewById(R.id.hld_player_restricted_viewing);
        mRestrictedViewing.hld_message = findViewById(R.id.hld_message);
        mRestrictedViewing.message = (TextView)findViewById(R.id.message);

        mRestrictedViewing.hld_btn_primary = findViewById(R.id.hld_btn_primary);
        mRestrictedViewing.btn_primary = (TextView)findViewById(R.id.btn_primary);

        mRestrictedViewing.hld_btn_secondary = findViewById(R.id.hld_btn_secondary);
        mRestrictedViewing.btn_secondary = (TextView)findViewById(R.id.btn_secondary);

        String mDefaultHostValue = mContext.getResources().getString(R.string.vtn_player_host_type);
        // Any resource value other than "live" selects "debug". For example, "live" gives
        // "release" and "staging" gives "debug".
        String mHostValue = (mDefaultHostValue.equals("live")) ? "release" : "debug";
        mPlayer.setUpHost(mHostValue);
        // This activity is passed as the player listener, so it receives onVtnVideoReady,
        // onVtnVideoPlaybackCompleted and onVtnVideoEvent.
        mPlayer.buildPlayer(
            getString(R.string.jalnelin_app_key),
            mUiView,
            VtnVideoInfoView.PLAYER_EMBEDDED,
            this
        );
        mPlayer.setUiController(this);
        mPlayer.setFullscreenListener(this);
        if (mContext != null) {
            mPlayer.setUpVtnLog(mContext, mContext.getResources().getBoolean(R.bool.vtn_enable_log));
        }

        mPlayer.canBeMutePlayerOnStart(false);

        mVtnCastHandler.setVideoPlayerForCast(mPlayer);
        mPlayer.setVtnCastMediaListener(mVtnCastHandler);
        mPlayer.canShowPipButton(false);

        VtnLog.trace("video key: "+getIntent().getStringExtra("vtn_video_key"));

        VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
        // This local shadows the field until it is assigned back below. "skip_cw" is added only
        // when the intent explicitly passes vtn_resume_video as false; a missing extra defaults to
        // true, so resuming is the default.
        VtnMeta mPlayerMeta = new VtnMeta();
        mPlayerMeta.meta("user_id", mVtnUserProfile.getUserId());
        mPlayerMeta.meta("device_ad_id", mVtnUserProfile.getAdvertisingId());
        mPlayerMeta.meta(VtnUtils.getPlayerParamKeyFor4kDetection(), VtnUtils.getPlayerParamValueFor4kDetection(this));
        if(!getIntent().getBooleanExtra("vtn_resume_video", true)) {
            mPlayerMeta.meta("skip_cw", Boolean.TRUE);
        }
        this.mPlayerMeta = mPlayerMeta;
        mPlayer.addUserParams(mPlayerMeta);
        // Paused before loading, so playback begins only through the branch below or through
        // onVtnVideoReady.
        mPlayer.pause();

        mVideoKey = getIntent().getStringExtra("vtn_video_key");
        mPlayer.loadVideoByKey(mVideoKey);

        new VtnFacebookUtils(mContext).logViewContentEvent(
            "video",
            String.valueOf(getIntent().getStringExtra("vtn_video_title")),
            String.valueOf(getIntent().getStringExtra("vtn_video_id"))
        );

        // With a connected cast session, the video goes to the cast device and local playback
        // stays paused. onVtnVideoReady applies the same rule when the video becomes ready.
        if(mVtnCastHandler != null && mVtnCastHandler.isConnected()) {
            mPlayer.pause();
            mPlayer.requestForCastVideoByKey(mVideoKey);
        } else {
            mPlayer.start();
        }

        // The header and seek-control views are looked up only after this point. Until then
        // showVtnUiView and hideVtnUiView see them as null and skip them.
        setupRestrictedViewingManager();

        setupUpNextVideo();
        setupPageNavSection();
        setupPlayerExternalControls();

        mCastContext = CastContext.getSharedInstance(this);

        mMediaRouteButton = (MediaRouteButton)findViewById(R.id.media_route_button);
        // Binds the route button to the Cast framework so that it offers available cast devices.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);

        mCastContext = CastContext.getSharedInstance(this);

        VtnActivityManager.reqVtnInvalidateVideoPlayerPageActivityState();
    }

    @Override
    protected void onResume() {
        // The cast handler is resumed before super.onResume. onPause mirrors this by pausing it
        // before super.onPause.
        if(mVtnCastHandler != null) {
            mVtnCastHandler.onResume();
        }
        super.onResume();

        // These two flags, set here and cleared in onPause, gate autoplay in onVtnVideoReady and
        // navigation in handleRouterModel.
        mIsPlayerActiveMode = true;

        if (mPlayer != null) {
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

        if (mPlayer != null) {
            mPlayer.onPause();
        }
        mIsPageInActiveState = false;

        mIsPlayerActiveMode = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayer != null)
            mPlayer.destroy();

        // Stops restricted-viewing polling so that its callbacks no longer touch the overlay.
        if(mVtnRestrictedViewingManager != null) {
            mVtnRestrictedViewingManager.destroy();
        }

        // Nulling mContext makes a routing response that arrives later return without acting.
        mContext = null;
        mActivity = null;

        // A null token removes every pending callback, so both auto-hide checks and routing
        // retries stop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showVtnUiView() {
        // In picture-in-picture, any request to show the overlay is turned into a hide.
        if(mIsInPictureInPictureMode) {
            hideVtnUiView();
            return;
        }

        if(mVideoPlayerHeader != null) {
            mVideoPlayerHeader.setVisibility(View.VISIBLE);
        }
        // Seek controls appear only inside a video session (not during an ad) and never for
        // live-stream content.
        if(mIsPlayerInVideoSession && mView_vtn_play_controls_hld != null && mPlayer != null && !mPlayer.isLiveStreamContent()) {
            mView_vtn_play_controls_hld.setVisibility(View.VISIBLE);
        }
        mUiView.setVisibility(View.VISIBLE);

        hideVtnSystemUI();
        // Each show restarts the one-second auto-hide check.
        autoHideVtnUiView();
    }

    @Override
    public void hideVtnUiView() {
        if(mVideoPlayerHeader != null) {
            mVideoPlayerHeader.setVisibility(View.GONE);
        }
        mUiView.setVisibility(View.GONE);

        if(mIsPlayerInVideoSession && mView_vtn_play_controls_hld != null) {
            mView_vtn_play_controls_hld.setVisibility(View.GONE);
        }
        hideVtnSystemUI();
    }

    private void autoHideVtnUiView() {
        // This handler is shared with the network retry in fetchRoutingData. Only pending
        // auto-hide callbacks are cleared here, so a pending routing retry is kept.
        mHandler.removeCallbacksAndMessages(mAutoHideToken);
        // Checks once a second. If the player is playing at that moment, the overlay is hidden;
        // otherwise the check is rescheduled, so the overlay stays up while paused. The chain
        // stops when mPlayer is null. postAtTime is used because it accepts a token.
        mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if(mPlayer != null) {
                        if(mPlayer.isPlaying()) {
                            hideVtnUiView();
                        } else {
                            autoHideVtnUiView();
                        }
                    }
                }
            }, mAutoHideToken, SystemClock.uptimeMillis() + 1000);
    }

    @Override
    public void onVtnVideoReady(VtnVideoInfo videoInfo) {
        // When the page is not in active mode and no cast session is connected, the ready video is
        // left as it is.
        if(mPlayer != null) {
            if(mVtnCastHandler != null && mVtnCastHandler.isConnected()) {
                mPlayer.pause();
            } else if(mIsPlayerActiveMode){
                mPlayer.start();
            }
        }
    }

    @Override
    public void onVtnVideoPlaybackCompleted() {
        // With autoplay turned off in the config, completion does nothing. setupUpNextVideo also
        // never creates the handler in that case.
        if(!VtnBaseApiConfig.isRecommendedVideoAutoPlayEnabled(mActivity)) {
            return;
        }
        if(mVtnNextVideoHandler != null){
            mVtnNextVideoHandler.execute();
        }
    }

    @Override
    public void onVtnVideoEvent(String vtnVideoEvent) {
        VtnLog.trace("video event: "+vtnVideoEvent);
        // Matching is by substring and the "video" check runs second. So "ad_start" sets false,
        // "video_start" sets true, and an event containing both ends true.
        if(vtnVideoEvent != null) {
            mVideoEvent = vtnVideoEvent;
            if(vtnVideoEvent.contains("ad")) {
                mIsPlayerInVideoSession = false;
            }

            if(vtnVideoEvent.contains("video")) {
                mIsPlayerInVideoSession = true;
            }
        }
    }

    private void setupRestrictedViewingManager() {
        // Copied into a final local so the anonymous manager keeps the data after the static field
        // is cleared.
        final VtnHybridDetailWidget mVtnVideoData = __DATA_NODE_RESTRICTED_VIEWING_OBJ;
        // Consumed here, so a later launch without restriction data starts unrestricted.
        __DATA_NODE_RESTRICTED_VIEWING_OBJ = null;
        if(mVtnVideoData == null) {
            return;
        }

        if(mVtnVideoData == null) {
            return;
        }

        VtnLog.trace("SETUP: RestrictedViewingManager");

        // Hidden before any check, so a video without restriction never shows the overlay.
        mRestrictedViewing.rootView.setVisibility(View.GONE);

        if(mVtnRestrictedViewingManager != null) {
            mVtnRestrictedViewingManager.destroy();
        }

        if(!mVtnVideoData.hasRestrictedViewing()) {
            VtnLog.trace("UNAVAILABLE: RestrictedViewing");
            return;
        }

        if(mVtnRestrictedViewingManager == null) {
            // The callbacks capture mVtnVideoData and the overlay holder bound in onCreate.
            mVtnRestrictedViewingManager = new VtnRestrictedViewingManager() {
                @Override
                public void onVtnPollRequest() {
                    if(mPlayer == null) {
                        return;
                    }

                    if(mVtnVideoData == null) {
                        return;
                    }

                    if(!isActive()) {
                        return;
                    }

                    // The limit is loaded on the first poll. If it is zero or less, it is reloaded
                    // on every poll.
                    if(mRestrictedViewingCuePointInSecs <= 0) {
                        mRestrictedViewingCuePointInSecs = mVtnVideoData.getRestrictedViewing().getLimitInSecs();
                    }

                    VtnLog.trace("POLL: RestrictedViewingManager: "
                        + " LIMIT: " + mRestrictedViewingCuePointInSecs
                        + " , WT: " + mPlayer.getCurrentContentWatchTime()
                    );

                    // Show the restriction overlay once the watch time passes the cue point
                    if(mRestrictedViewingCuePointInSecs < mPlayer.getCurrentContentWatchTime()) {
                        // The comparison is strict, so with a limit of 60 the overlay appears at
                        // the first poll past 60 s, not at 60 s. A non-recurring cue point never
                        // moves, so each later poll sets the overlay visible again until the
                        // manager is destroyed.
                        mRestrictedViewing.rootView.setVisibility(View.VISIBLE);
                        if(mVtnVideoData.getRestrictedViewing().isRecurring()) {
                            mRestrictedViewingCuePointInSecs+=mVtnVideoData.getRestrictedViewing().getIntervalInSecs();
                        }
                    }
                }

                @Override
                protected void onVtnPrimaryButtonClicked() {
                    if(mVtnVideoData == null) {
                        return;
                    }

                    if(mVtnVideoData.getRestrictedViewing().getPrimaryActionButton().isNavUrlButton()) {
                        fetchRoutingData(mVtnVideoData.getRestrictedViewing().getPrimaryActionButton().getNavURL().getNavURL());
                        mRestrictedViewing.rootView.setVisibility(View.GONE);
                        if(mVtnRestrictedViewingManager != null && !mVtnVideoData.getRestrictedViewing().isRecurring()) {
                            mVtnRestrictedViewingManager.destroy();
                        }
                    } else {
                        handleBtnAction(mVtnVideoData.getRestrictedViewing().getPrimaryActionButton().getAction());
                    }
                }

                @Override
                protected void onVtnSecondaryButtonClicked() {
                    if(mVtnVideoData == null) {
                        return;
                    }

                    if (mVtnVideoData.getRestrictedViewing().getSecondaryActionButton().isNavUrlButton()) {
                        fetchRoutingData(mVtnVideoData.getRestrictedViewing().getSecondaryActionButton().getNavURL().getNavURL());
                        mRestrictedViewing.rootView.setVisibility(View.GONE);
                        if(mVtnRestrictedViewingManager != null && !mVtnVideoData.getRestrictedViewing().isRecurring()) {
                            mVtnRestrictedViewingManager.destroy();
                        }
                    } else {
                        handleBtnAction(mVtnVideoData.getRestrictedViewing().getSecondaryActionButton().getAction());
                    }
                }

                // Only "continue" has an effect: it hides the overlay, and for a non-recurring
                // restriction it destroys the manager. Other actions are only logged, and a null
                // action is ignored.
                private void handleBtnAction(String btnAction) {
                    if(btnAction == null) {
                        return;
                    }

                    if(mVtnVideoData == null) {
                        return;
                    }

                    VtnLog.trace("ACTION: "+btnAction);
                    if("continue".equals(btnAction)) {
                        if(mVtnRestrictedViewingManager != null && !mVtnVideoData.getRestrictedViewing().isRecurring()){
                            mVtnRestrictedViewingManager.destroy();
                        }
                        mRestrictedViewing.rootView.setVisibility(View.GONE);
                    }
                }
            };
        }

        // The view setup comes before start, so the first poll already has the overlay holder and
        // restriction settings.
        mVtnRestrictedViewingManager.setupView(mRestrictedViewing, mVtnVideoData.getRestrictedViewing());
        mVtnRestrictedViewingManager.start();

        VtnLog.trace("STARTED: RestrictedViewingManager");
    }

    /**
     * The up-next card is built only when autoplay is enabled and "vtn_up_nav_url" is non-empty. A
     * previous handler is cancelled before it is replaced.
     */
    private void setupUpNextVideo() {
        if(!VtnBaseApiConfig.isRecommendedVideoAutoPlayEnabled(mActivity)) {
            return;
        }

        String mNavURL = getIntent().getStringExtra("vtn_up_nav_url");
        if(mNavURL != null && !"".equals(mNavURL)) {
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
                        // The URL is re-read when the card fires. If it is null or empty, the card
                        // is hidden and the page stays.
                        String mNavURL = getIntent().getStringExtra("vtn_up_nav_url");
                        if (mNavURL == null || "".equals(mNavURL)) {
                            hide();
                            return;
                        }
                        fetchRoutingData(mNavURL);
                    }

                    @Override
                    protected void onCloseClicked() {
                        hide();
                    }
                };
            mVtnNextVideoHandler.setupUI();
        }
    }

    // Api Parsing and Intent Stuff
    private void fetchRoutingData(final String mNavURL) {
        // With no network, this retries every 2 seconds with no limit. It first clears any other
        // pending routing retry on the shared handler.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(mRoutingRetryToken);
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData(mNavURL);
                }
            }, mRoutingRetryToken, SystemClock.uptimeMillis() + 2000);
            return;
        }

        // Once online, the fetched route JSON is turned into a VtnRouter that carries the source
        // URL and is handed to handleRouterModel.
        new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                if (VtnBaseVideoPiPPlayerActivity_v1.this.mContext == null) {
                    return;
                }
                hideVtnLoaderView();
                VtnRouter mRouterModel = new VtnRouter(response);
                mRouterModel.setRouteSourceUrl(mNavURL);
                handleRouterModel(mRouterModel);
            }

            @Override
            protected void onError() {
                delayedRetry(mHandler);
            }
        }.setURL(mNavURL).fetch();
    }

    // Navigation And Animation Stuff
    private void handleRouterModel(VtnRouter mRouterModel) {
        mRouterModel.getApiUrl();
        mRouterModel.getIntentName();

        // If no intent can be built from the route, the player page stays open.
        Intent mIntent = mRouterModel.getIntentToLoad(mContext);
        if(mIntent == null){
            return;
        }

        // Only an active page launches the next activity, with CLEAR_TOP and the
        // "vtn_from_auto_play" extra. The page finishes in both cases, so a route that completes
        // while paused closes the player without navigating.
        if(mIsPageInActiveState) {
            VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY = true;
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("vtn_from_auto_play", true);
            startActivity(mIntent);
        }

        finish();
        // The transition is overridden right after finish so that it applies to this exit.
        VtnAppAnimation.overridePendingTransition(this);
    }

    private void setupPageNavSection() {
        mVideoPlayerHeader = findViewById(R.id.vtn_video_player_head_nav_hld);
        TextView title = mVideoPlayerHeader.findViewById(R.id.vtn_nav_title);
        // The header title comes from the "vtn_video_title" extra, formatted as HTML.
        title.setText(VtnUtils.formatHTML(getIntent().getStringExtra("vtn_video_title")));

        // Setting a click listener makes the view clickable, so it still gets press handling. The
        // back action itself runs on touch-down, and the listener returns false so the event
        // continues to the click listener, which only logs.
        mVideoPlayerHeader.findViewById(R.id.vtn_nav_btn).setOnClickListener(getDummyClickListener());
        mVideoPlayerHeader.findViewById(R.id.vtn_nav_btn).setOnTouchListener(getTouchDownListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                finish();
                VtnAppAnimation.overridePendingTransition(mActivity);
                return false;
            }
        }));
    }

    // Forwards only ACTION_DOWN events to the given listener
    private View.OnTouchListener getTouchDownListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(mOnTouchListener != null){
                        return mOnTouchListener.onTouch(v, event);
                    }
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyClickListener() {
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                VtnLog.trace("Dummy onClick");
            }
        };
    }

    private void setupPlayerExternalControls() {
        mView_vtn_play_controls_hld = findViewById(R.id.vtn_play_controls_hld);
        // Both labels show the same integer resource. For example, a value of 10 shows "10" on
        // both the backward and forward buttons.
        String durationInSecs = String.valueOf(mContext.getResources().getInteger(R.integer.vtn_player_moveduration_int));
        TextView mBackwardDuration = (TextView)mView_vtn_play_controls_hld.findViewById(R.id.label_backward);
        mBackwardDuration.setText(durationInSecs);

        TextView mForwardDuration = (TextView)mView_vtn_play_controls_hld.findViewById(R.id.label_forward);
        mForwardDuration.setText(durationInSecs);

        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_backward).setOnClickListener(getDummyClickListener());
        // Seeking runs on touch-down, once per press, through the player's own step.
        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_backward).setOnTouchListener(getTouchDownListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(mPlayer != null) {
                    mPlayer.moveBackward();
                }
                return false;
            }
        }));

        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_forward).setOnClickListener(getDummyClickListener());
        mView_vtn_play_controls_hld.findViewById(R.id.vtn_play_control_move_forward).setOnTouchListener(getTouchDownListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(mPlayer != null) {
                    mPlayer.moveForward();
                }
                return false;
            }
        }));
    }

    /**
     * Only stores the flag. An overlay already on screen is not hidden; only the next
     * showVtnUiView call turns into a hide.
     */
    public void vtnSetPIPModeState(boolean isInPictureInPictureMode) {
        mIsInPictureInPictureMode = isInPictureInPictureMode;
    }

    /**
     * Called after every show or hide of the overlay.
     */
    protected abstract void hideVtnSystemUI();

    @Override
    public Boolean isVtnVideoInFullscreen() {
        return misVtnVideoInFullscreen;
    }

    /**
     * Turns the page; the configuration change that follows hides or shows the system bars. The
     * sensor gets the orientation back after 4 s, as on the live and inline pages (posted on the
     * player, not on mHandler).
     */
    @Override
    public void toggleVtnFullscreen(boolean isFullScreen) {
        misVtnVideoInFullscreen = isFullScreen;
        setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (getResources().getBoolean(R.bool.vtn_player_restore_sensor_orientation_on_toggle)) {
            // Removing any pending restore first makes repeated toggles restart the 4 s wait
            // instead of stacking. For example, toggles at 0 s and 3 s restore the sensor at 7 s.
            mPlayer.removeCallbacks(mRestoreSensorOrientation);
            mPlayer.postDelayed(mRestoreSensorOrientation, 4000);
        }
    }

    private final Runnable mRestoreSensorOrientation = () -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    private void hideVtnLoaderView() {

    }
}
