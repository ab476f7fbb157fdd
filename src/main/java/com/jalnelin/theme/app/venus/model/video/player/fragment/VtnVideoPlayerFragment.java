/*
 * Hosts an embedded video player page whose content comes from widgets supplied by the host
 * activity. onAttach collects optional host callbacks by interface checks and creates a cast
 * handler. onCreateView builds the layout, binds views and builds the player, then parses the
 * widgets; a supported details widget sets the video key, the autoplay flag and any
 * restricted-viewing rule. setupVideoDetails then sends user params, loads the video unless the
 * same key and user were already loaded, and starts the restricted-viewing poller and the up-next
 * handler. Player callbacks update ad and content session state, which decides what showVtnUiView
 * and hideVtnUiView reveal, and a shared Handler drives the auto-hide poll and the up-next hide
 * timers.
 */
package com.jalnelin.theme.app.venus.model.video.player.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.jalnelin.base.mobile.model.bridge.library.cmp.VtnCmpUtils;
import com.jalnelin.base.mobile.model.bridge.library.cmp.sibbo.VtnLibraryBridgeCMPSibbo;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.restrictedViewing.VtnNodeRestrictedViewing;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.util.gdpr.VtnGDPRUtils;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfo;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.cast.VtnCastHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.video.page.pip.callback.VtnPipModePlayBackListener;
import com.jalnelin.theme.app.venus.model.video.page.pip.callback.VtnPipModePlayBackProvider;
import com.jalnelin.theme.app.venus.model.video.page.pip.inline.v1.BaseVideoInlinePipPlayerPageV1ActivityImpl;
import com.jalnelin.theme.app.venus.model.video.page.pip.videoOnly.v1.BaseVideoOnlyPiPPlayerPageV1ActivityImpl;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnAppPlayerFragmentCallback;
import com.jalnelin.theme.app.venus.model.video.player.callback.startover.VtnStartOverPlayBackListener;
import com.jalnelin.theme.app.venus.model.video.player.callback.startover.VtnStartOverPlayBackProvider;
import com.jalnelin.theme.app.venus.model.video.player.restrictedViewing.VtnRestrictedViewingManager;
import com.jalnelin.theme.app.venus.model.video.player.upNext.VtnNextVideoHandler;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the player's event listener and its UI controller, and receives picture-in-picture and
 * start-over commands from host providers registered in onAttach.
 */
public class VtnVideoPlayerFragment extends Fragment
        implements VtnPlayerListener,
                VtnUiController,
                VtnPipModePlayBackListener,
                VtnStartOverPlayBackListener {

    private String TAG = getClass().getSimpleName();

    /**
     * Created in setupVtnLayout and consulted only through isAvailable, as one of the three
     * conditions for adding consent params in setupVideoDetails.
     */
    private VtnLibraryBridgeCMPSibbo mVtnLibraryBridgeCMPSibbo;
    /**
     * Each of these host callbacks is set only when the attached context implements the matching
     * interface, so each may stay null; the fullscreen listener is handed to the player as-is,
     * even when null.
     */
    private VtnFullscreenListener mVtnFullscreenListener;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;

    private VtnAppPlayerFragmentCallback mVtnAppPlayerFragmentCallback;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Bound by id in setupVtnLayout and null before that; showVtnUiView, hideVtnUiView and
     * setupVideoDetails use it without a null check, so they must run only after the layout has
     * been set up.
     */
    protected VtnVideoPlayer mPlayer;
    protected VtnVideoUiView mUiView;
    private Context mContext;
    private View mRootView;

    /**
     * The last user params built by setupVideoDetails, kept so the cast handler can re-send the
     * same params before requesting cast media.
     */
    private VtnMeta mPlayerMeta;

    /**
     * Shared by the auto-hide poll, whose posts carry mAutoHideToken, and the up-next hide timers,
     * which post untagged and clear the whole queue; onDestroy empties it entirely.
     */
    private Handler mHandler = new Handler();

    /**
     * Used only as a tag, so autoHideVtnUiView can remove its own pending poll without touching
     * other posts.
     */
    private final Object mAutoHideToken = new Object();

    /**
     * Holds the bound views; it stays null when setupVtnLayout bails out early, and several
     * methods return early on that null.
     */
    private VtnVideoPlayerFragmentVH mVH;

    /**
     * Whichever details widget was parsed last fills these fields; setupUpNextVideo checks the
     * video-details widget before the hybrid one.
     */
    private VtnVideoData mVtnVideoData;
    private VtnHybridDetailWidget mVtnHybridDetailWidget;
    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;

    /**
     * Both come from the most recently parsed widget and feed the load and autoplay decisions in
     * setupVideoDetails and onVtnVideoReady.
     */
    private String mVideoKey;
    private boolean mCanVideoAutoPlayYN;

    /**
     * True from onResume until onPause; onVtnVideoReady and vtnVideoPlaybackSeekToStart start
     * playback only while it is true. It starts out true, so a ready callback that arrives before
     * the first onResume can still start playback.
     */
    private boolean mIsPlayerActiveMode = true;
    /**
     * The host activity's own UI controller; show and hide forward to it, and mUiView is toggled
     * only when it is present.
     */
    private VtnUiController mPageVtnUiController;

    /**
     * Replaced on each setupUpNextVideo after cancelling the old one, and executed when playback
     * completes.
     */
    private VtnNextVideoHandler mVtnNextVideoHandler;

    /**
     * Restricted-viewing rule and up-next data for the current video; the rule is assigned only
     * when the widget flags restriction, and is never cleared on a later widget that has none.
     */
    private VtnNodeRestrictedViewing mVtnNodeRestrictedViewing;
    private VtnUpNextData mVtnUpNextData;

    /**
     * Key plus "||" plus user id of the last load, e.g. key "abc" and user "42" give "abc||42";
     * reset to null in setupVtnLayout so a rebuilt player always loads.
     */
    private String mLastKnownVideoRequestHash;
    /**
     * Set by onVtnVideoEvent: true after an "ad_start" event, false again after "video_start",
     * "ad_skip" or "ad_complete".
     */
    private boolean mIsAdStarted = false;
    private String mVideoEvent;
    /**
     * True while content rather than an ad is playing, derived from event names and progress
     * content types; it decides whether the seek controls or the ad controls are shown.
     */
    private boolean mIsPlayerInVideoSession;
    /**
     * Reset to false for each parsed widget; setupRestrictedViewingManager starts the poller only
     * when it is true.
     */
    private boolean isRestrictedYN = false;
    private VtnRestrictedViewingManager mVtnRestrictedViewingManager;
    /**
     * Watch-time threshold in seconds; zero or less means "not yet loaded", and the poll then
     * takes it from the rule's limit.
     */
    private int mRestrictedViewingCuePointInSecs = 0;

    /**
     * The route button is wired to the cast framework in setupVtnLayout; mVtnCastHandler is
     * created in onAttach and its connection state overrides autoplay.
     */
    private MediaRouteButton mMediaRouteButton;
    private CastContext mCastContext;
    private VtnCastHandler mVtnCastHandler;

    /**
     * Providers kept so that onDetach can unregister this fragment from them.
     */
    private VtnStartOverPlayBackProvider mVtnStartOverPlayBackProvider;
    private VtnPipModePlayBackProvider mVtnPipModePlayBackProvider;
    /**
     * Updated only through vtnSetPIPModeState; it takes effect on the next show or hide call.
     */
    private boolean mIsInPictureInPictureMode;

    /**
     * Runs before any view exists, so it only stores references, creates the cast handler and
     * registers with host providers; the view and the player are set up later, in onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for resources, the user profile and the picture-in-picture activity checks in
        // onVtnVideo_PlayerOnPipMode.
        mContext = context;

        // Every host interface is optional; onDetach removes only the provider registrations and
        // leaves these references set.
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }

        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }

        if (context instanceof VtnFullscreenListener) {
            mVtnFullscreenListener = (VtnFullscreenListener) context;
        }

        if (context instanceof VtnUiController) {
            mPageVtnUiController = (VtnUiController) context;
        }

        if (context instanceof VtnAppPlayerFragmentCallback) {
            mVtnAppPlayerFragmentCallback = (VtnAppPlayerFragmentCallback) context;
        }

        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }

        // The cast handler subclass pauses local playback when a cast session starts.
        mVtnCastHandler =
                new VtnCastHandler(context) {
                    @Override
                    protected void onVtnCastSessionStarted() {
                        super.onVtnCastSessionStarted();
                        if (VtnVideoPlayerFragment.this.mPlayer != null) {
                            VtnVideoPlayerFragment.this.mPlayer.pause();
                        }
                    }

                    // When the cast side asks for media, it re-applies the stored user params and
                    // casts the current key; it does nothing until both the player and a key
                    // exist.
                    @Override
                    protected void requestVtnCastMediaForPlayback() {
                        VtnVideoPlayer player = VtnVideoPlayerFragment.this.mPlayer;
                        if (player != null && mVideoKey != null) {
                            if (mPlayerMeta != null) {
                                player.addUserParams(mPlayerMeta);
                            }
                            player.requestForCastVideoByKey(mVideoKey);
                        }
                    }
                };

        // The cast handler is created here, and its onResume and onPause are then driven from the
        // fragment's own lifecycle.
        mVtnCastHandler.onCreate();

        // Registration here pairs with the removal in onDetach, so a detached fragment no longer
        // receives start-over or picture-in-picture commands.
        if (context instanceof VtnStartOverPlayBackProvider) {
            mVtnStartOverPlayBackProvider = (VtnStartOverPlayBackProvider) context;
            mVtnStartOverPlayBackProvider.addVtnStartOverPlayBackListener(this);
        }

        if (context instanceof VtnPipModePlayBackProvider) {
            mVtnPipModePlayBackProvider = (VtnPipModePlayBackProvider) context;
            mVtnPipModePlayBackProvider.addVtnPipModeListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mVtnStartOverPlayBackProvider != null) {
            mVtnStartOverPlayBackProvider.removeVtnStartOverPlayBackListener(this);
        }

        if (mVtnPipModePlayBackProvider != null) {
            mVtnPipModePlayBackProvider.removeVtnPipModeListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pending posts are cleared before the player is destroyed, so no auto-hide or up-next
     * runnable can run against a destroyed player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);

        if (mPlayer != null) {
            mPlayer.destroy();
        }

        if (mVtnRestrictedViewingManager != null) {
            mVtnRestrictedViewingManager.destroy();
        }
    }

    /**
     * Returns the FrameLayout built by createVtnFragmentView; when setupVtnLayout bails out, the
     * view is still returned but no player is set up.
     */
    @Override
    public View onCreateView(
            LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        createVtnFragmentView(layoutInflater, viewGroup);
        return mRootView;
    }

    /**
     * Wraps the inflated page in a new FrameLayout, then binds the views and builds the player.
     */
    private void createVtnFragmentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {

        mRootView = new FrameLayout(getActivity());
        ViewGroup rootViewGroup = (ViewGroup) mRootView;

        // attachToRoot is false because the inflated page is added to the wrapper by hand.
        rootViewGroup.addView(
                layoutInflater.inflate(R.layout.vtn_video_player_page, viewGroup, false));

        setupVtnLayout();
    }

    /**
     * Only the header visibility reacts to rotation; the player itself is left as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupVtnBackButtonForOrientationChanges(newConfig);
    }

    /**
     * Landscape always shows the back button, title and header content; portrait hides the back
     * button and asks the host about the title and header. The guards make this a no-op until the
     * view holder exists.
     */
    private void setupVtnBackButtonForOrientationChanges(Configuration newConfig) {
        if (newConfig == null) {
            return;
        }

        if (mRootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }
        // Example: in portrait, a host whose canShowPlayerHeaderTitleInPortrait returns false
        // hides the title, while a missing callback leaves it visible.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVH.mBackBtn.setVisibility(View.VISIBLE);
            mVH.mPlayerTitleView.setVisibility(View.VISIBLE);
            mVH.mPlayerHeaderContentView.setVisibility(View.VISIBLE);
        } else {
            mVH.mBackBtn.setVisibility(View.GONE);
            mVH.mPlayerTitleView.setVisibility(
                    (canShowPlayerHeaderTitleInPortrait() ? View.VISIBLE : View.GONE));
            mVH.mPlayerHeaderContentView.setVisibility(
                    (canShowPlayerHeaderViewInPortrait() ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * These three helpers default to true when the host does not implement the callback.
     */
    private boolean canShowPlayerHeaderViewInPortrait() {
        if (mVtnAppPlayerFragmentCallback != null) {
            return mVtnAppPlayerFragmentCallback.canShowPlayerHeaderViewInPortrait();
        }
        return true;
    }

    private boolean canShowPlayerHeaderTitleInPortrait() {
        if (mVtnAppPlayerFragmentCallback != null) {
            return mVtnAppPlayerFragmentCallback.canShowPlayerHeaderTitleInPortrait();
        }
        return true;
    }

    private boolean canShowPlayerViewInPortrait() {
        if (mVtnAppPlayerFragmentCallback != null) {
            return mVtnAppPlayerFragmentCallback.canShowPlayerViewInPortrait();
        }
        return true;
    }

    /**
     * The order matters: views are bound before the listeners, and the player is built before
     * updateWidgets, because the widget path calls into mPlayer and mVH. If any guard fails,
     * mPlayer and mVH stay null and nothing is loaded.
     */
    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnWidgetProvider == null) {
            return;
        }

        // Cleared so that a freshly built player loads even the same key and user again.
        mLastKnownVideoRequestHash = null;

        // The player and its UI view come from the inflated layout; the other bindings hang off
        // these roots.
        mPlayer = mRootView.findViewById(R.id.video_player);
        mUiView = mRootView.findViewById(R.id.ui_view);

        mVtnLibraryBridgeCMPSibbo = new VtnLibraryBridgeCMPSibbo(mContext);
        mVH = new VtnVideoPlayerFragmentVH();

        mVH.mHeadNav = mRootView.findViewById(R.id.vtn_video_player_head_nav_hld);
        mVH.mBackBtn = mVH.mHeadNav.findViewById(R.id.vtn_nav_btn);
        mVH.mPlayerTitleView = mVH.mHeadNav.findViewById(R.id.vtn_nav_title);
        mVH.mPlayerHeaderContentView =
                mVH.mHeadNav.findViewById(R.id.vtn_video_player_head_content_section);

        // Applies the current orientation at once, because onConfigurationChanged fires only on
        // later changes.
        if (getResources() != null) {
            setupVtnBackButtonForOrientationChanges(getResources().getConfiguration());
        }

        mVH.mRestrictedViewing.rootView =
                mRootView.findViewById(R.id.hld_player_restricted_viewing);
        mVH.mRestrictedViewing.hld_message =
                mVH.mRestrictedViewing.rootView.findViewById(R.id.hld_message);
        mVH.mRestrictedViewing.message =
                mVH.mRestrictedViewing.rootView.findViewById(R.id.message);
        mVH.mRestrictedViewing.hld_btn_primary =
                mVH.mRestrictedViewing.rootView.findViewById(R.id.hld_btn_primary);
        mVH.mRestrictedViewing.btn_primary =
                mVH.mRestrictedViewing.rootView.findViewById(R.id.btn_primary);
        mVH.mRestrictedViewing.hld_btn_secondary =
                mVH.mRestrictedViewing.rootView.findViewById(R.id.hld_btn_secondary);
        mVH.mRestrictedViewing.btn_secondary =
                mVH.mRestrictedViewing.rootView.findViewById(R.id.btn_secondary);

        mVH.mControl.root = mRootView.findViewById(R.id.vtn_play_controls_hld);
        mVH.mControl.vtn_play_control_move_backward =
                mVH.mControl.root.findViewById(R.id.vtn_play_control_move_backward);
        mVH.mControl.label_backward = mVH.mControl.root.findViewById(R.id.label_backward);
        mVH.mControl.vtn_play_control_move_forward =
                mVH.mControl.root.findViewById(R.id.vtn_play_control_move_forward);
        mVH.mControl.label_forward = mVH.mControl.root.findViewById(R.id.label_forward);

        // Must follow the bindings above, since the listeners attach to mVH views.
        setupListeners();

        mPlayer.setUiController(this);
        mPlayer.setFullscreenListener(mVtnFullscreenListener);

        // Only the resource value "live" selects the "release" host; any other value selects
        // "debug".
        String vtnPlayerHostType = mContext.getResources().getString(R.string.vtn_player_host_type);

        String vtnPlayerHostKey = "debug";

        if (vtnPlayerHostType.equals("live")) {
            vtnPlayerHostKey = "release";
        }

        mPlayer.setUpHost(vtnPlayerHostKey);
        // Built with the app key, the embedded UI view and this fragment as listener, which routes
        // player callbacks to the onVtnVideo methods below.
        mPlayer.buildPlayer(
                getString(R.string.jalnelin_app_key), mUiView, VtnVideoInfoView.PLAYER_EMBEDDED, this);

        if (mContext != null) {
            mPlayer.setUpVtnLog(mContext, mContext.getResources().getBoolean(R.bool.vtn_enable_log));
        }

        // The player starts muted and hides its own picture-in-picture button; picture-in-picture
        // entry instead comes through onVtnVideo_PlayerOnPipMode.
        mPlayer.canBeMutePlayerOnStart(true);
        mPlayer.canShowPipButton(false);

        // Links the cast handler and the player in both directions, so either side can reach the
        // other.
        mVtnCastHandler.setVideoPlayerForCast(mPlayer);
        mPlayer.setVtnCastMediaListener(mVtnCastHandler);

        // Parsing the widgets here loads and possibly starts the video, so it runs only once the
        // player is fully configured.
        updateWidgets();

        // Fetching the shared cast context before setting up the route button makes sure the cast
        // framework is initialised for the button.
        CastContext.getSharedInstance(getActivity());
        mMediaRouteButton = (MediaRouteButton) mRootView.findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(
                getActivity().getApplicationContext(), mMediaRouteButton);

        mCastContext = CastContext.getSharedInstance(this.getActivity());
    }

    /**
     * Widgets are parsed in order, and each supported one reruns setupVideoDetails, so the last
     * supported widget decides the video; null array entries are skipped.
     */
    private void updateWidgets() {
        JSONArray mWidgetsJSONArray = getWidgets();

        if (mWidgetsJSONArray != null) {
            for (int idx = 0; idx < mWidgetsJSONArray.length(); idx++) {
                parseWidget(mWidgetsJSONArray.optJSONObject(idx));
            }
        }
    }

    /**
     * Relies on mVtnWidgetProvider being set, which setupVtnLayout checks before calling this.
     */
    protected JSONArray getWidgets() {
        JSONArray mWidgetsJSONArray = mVtnWidgetProvider.getWidgets();
        return mWidgetsJSONArray;
    }

    /**
     * The click listener does nothing; the real action runs from the touch listener wrapped by
     * VtnUtils.getTouchUpListener, and returning false leaves the event unconsumed.
     */
    private void setupListeners() {
        mVH.mBackBtn.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mBackBtn.setOnTouchListener(
                VtnUtils.getTouchUpListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // When the host allows the player in portrait, back rotates to
                                // sensor portrait instead of leaving; otherwise the host is told
                                // back was pressed.
                                if (getActivity() != null) {
                                    if (canShowPlayerViewInPortrait()) {
                                        getActivity()
                                                .setRequestedOrientation(
                                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    } else {
                                        if (mVtnAppPlayerFragmentCallback != null) {
                                            mVtnAppPlayerFragmentCallback.onPlayerBackPressed();
                                        }
                                    }
                                }
                                return false;
                            }
                        }));

        setupPlayerExternalControls();
    }

    /**
     * Both labels show the seek step from resources, e.g. a value of 10 shows "10", and each seek
     * button acts on finger down rather than on click.
     */
    private void setupPlayerExternalControls() {
        // Read through mContext, so this needs onAttach to have run first.
        int moveDuration = mContext.getResources().getInteger(R.integer.vtn_player_moveduration_int);

        mVH.mControl.label_backward.setText(String.valueOf(moveDuration));
        mVH.mControl.label_forward.setText(String.valueOf(moveDuration));

        mVH.mControl.vtn_play_control_move_backward.setOnClickListener(
                VtnUtils.getDummyOnClickListener());
        mVH.mControl.vtn_play_control_move_backward.setOnTouchListener(
                getTouchDownListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (mPlayer != null) {
                                    mPlayer.moveBackward();
                                }
                                return false;
                            }
                        }));

        mVH.mControl.vtn_play_control_move_forward.setOnClickListener(
                VtnUtils.getDummyOnClickListener());
        mVH.mControl.vtn_play_control_move_forward.setOnTouchListener(
                getTouchDownListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (mPlayer != null) {
                                    mPlayer.moveForward();
                                }
                                return false;
                            }
                        }));
    }

    /**
     * Forwards only ACTION_DOWN events to the wrapped listener and returns its result; other
     * actions and null events return false and are left to the view's normal handling.
     */
    private View.OnTouchListener getTouchDownListener(
            final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mOnTouchListener != null) {
                            return mOnTouchListener.onTouch(view, motionEvent);
                        }
                    }
                }
                return false;
            }
        };
    }

    /**
     * Wraps the raw JSON in a VtnWidget; null entries from optJSONObject stop here.
     */
    private void parseWidget(JSONObject mWidgetJSONObj) {
        if (mWidgetJSONObj == null) {
            return;
        }

        VtnWidget mVtnWidget = new VtnWidget(mWidgetJSONObj);
        parseWidget(mVtnWidget);
    }

    /**
     * Dispatches on the widget type string: the hybrid type and the four details types set up
     * playback, and any other type is only traced.
     */
    private void parseWidget(VtnWidget mVtnWidget) {
        if (mVtnWidget == null) {
            return;
        }

        // Live, video, movie and radio details all share one path, because each provides a
        // VtnVideoData object.
        switch (mVtnWidget.getType()) {
            case "HybridDetailWidget":
                setupHybridDetailsWidget(mVtnWidget);
                break;

            case "LiveVideoDetails":
            case "VideoDetails":
            case "MovieDetails":
            case "RadioDetails":
                setupVideoDetailsWidget(mVtnWidget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + mVtnWidget.getType());
        }
    }

    /**
     * Takes the key, autoplay flag, restriction and title from the hybrid widget, then runs the
     * shared load path.
     */
    private void setupHybridDetailsWidget(VtnWidget mVtnWidget) {
        mVtnHybridDetailWidget = mVtnWidget.getVtnHybridCardDetailWidget();
        mVideoKey = mVtnHybridDetailWidget.getVideoKey();
        mCanVideoAutoPlayYN = mVtnHybridDetailWidget.canVideoAutoPlayYN();

        isRestrictedYN = false;
        // Both the restricted flag and an attached rule are needed; otherwise isRestrictedYN stays
        // false and no poller starts.
        if (mVtnHybridDetailWidget.isRestrictedYN()
                && mVtnHybridDetailWidget.hasRestrictedViewing()) {
            mVtnNodeRestrictedViewing = mVtnHybridDetailWidget.getRestrictedViewing();
            isRestrictedYN = true;
        }

        VtnLog.trace("video key: " + mVideoKey);

        if (mVH.mPlayerTitleView != null) {
            mVH.mPlayerTitleView.setText(
                    VtnUtils.formatHTML(mVtnHybridDetailWidget.getTitle()));
        }

        setupVideoDetails();
    }

    /**
     * Does the same as the hybrid path, but reads everything from the widget's VtnVideoData.
     */
    private void setupVideoDetailsWidget(VtnWidget mVtnWidget) {
        mVtnVideoDetailsWidget = mVtnWidget.getVtnVideoDetailsWidget();
        mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
        mVideoKey = mVtnVideoData.getVideoKey();
        mCanVideoAutoPlayYN = mVtnVideoData.canVideoAutoPlayYN();

        isRestrictedYN = false;
        if (mVtnVideoData.isRestrictedYN() && mVtnVideoData.hasRestrictedViewing()) {
            mVtnNodeRestrictedViewing = mVtnVideoData.getRestrictedViewing();
            isRestrictedYN = true;
        }

        VtnLog.trace("video key: " + mVideoKey);

        if (mVH.mPlayerTitleView != null) {
            mVH.mPlayerTitleView.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));
        }

        setupVideoDetails();
    }

    /**
     * Builds the user params, pauses, and loads only when the key and user pair has changed. It
     * then starts or keeps the video paused depending on cast state and autoplay, and restarts
     * restricted viewing and up-next. The start here may come before the video is ready;
     * onVtnVideoReady makes the same decision again.
     */
    private void setupVideoDetails() {
        VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
        // A user profile is read fresh on every call, so a change of user reloads the same key.
        String mCurrentReqForVideoHash = mVideoKey + "||" + mVtnUserProfile.getUserId();

        VtnMeta mVtnMeta = new VtnMeta();

        mVtnMeta.meta("user_id", mVtnUserProfile.getUserId());
        mVtnMeta.meta("device_ad_id", mVtnUserProfile.getAdvertisingId());

        mVtnMeta.meta(
                VtnUtils.getPlayerParamKeyFor4kDetection(),
                VtnUtils.getPlayerParamValueFor4kDetection(getActivity()));

        // Consent params are added only when CMP is enabled, the bridge is available and GDPR
        // applies; otherwise the player gets only the user, ad id and 4K detection params.
        if (VtnCmpUtils.isCmpEnabled(mContext)
                && mVtnLibraryBridgeCMPSibbo.isAvailable()
                && VtnGDPRUtils.isGDPRApplies(mContext)) {
            mVtnMeta.meta("gdpr", VtnGDPRUtils.get_IABTCF_gdprApplies(mContext));
            mVtnMeta.meta("tcs_str", VtnGDPRUtils.get_IABTCF_TCString(mContext));
        }

        // Pauses whatever is playing before the new params apply and any reload.
        mPlayer.pause();

        mPlayerMeta = mVtnMeta;
        mPlayer.addUserParams(mPlayerMeta);

        // Example: a second widget with the same key and user yields the same hash, so
        // loadVideoByKey is skipped, but the start or pause decision and the restricted and
        // up-next setup still run.
        if ((mCurrentReqForVideoHash != null)
                && (!mCurrentReqForVideoHash.equals(mLastKnownVideoRequestHash))) {
            mLastKnownVideoRequestHash = mCurrentReqForVideoHash;
            mPlayer.loadVideoByKey(mVideoKey);

            if (mVtnCastHandler != null && mVtnCastHandler.isConnected()) {
                mPlayer.requestForCastVideoByKey(mVideoKey);
            }
        }

        // An active cast session always keeps local playback paused; otherwise either the widget's
        // flag or the build flag is enough to start.
        if (mVtnCastHandler != null && mVtnCastHandler.isConnected()) {
            mPlayer.pause();
        } else {
            if (mCanVideoAutoPlayYN
                    || getResources()
                            .getBoolean(R.bool.vtn_player_auto_start_by_build_config)) {
                mPlayer.start();
            }
        }

        setupRestrictedViewingManager();
        setupUpNextVideo();
    }

    /**
     * Resumes the cast handler before super, marks the fragment active and forwards onResume to
     * the player.
     */
    @Override
    public void onResume() {

        if (mVtnCastHandler != null) {
            mVtnCastHandler.onResume();
        }

        super.onResume();
        mIsPlayerActiveMode = true;

        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    /**
     * The mirror of onResume: once inactive, later ready callbacks will not auto-start playback.
     */
    @Override
    public void onPause() {

        if (mVtnCastHandler != null) {
            mVtnCastHandler.onPause();
        }

        super.onPause();
        mIsPlayerActiveMode = false;

        if (mPlayer != null) {
            mPlayer.onPause();
        }
    }

    /**
     * Applies the same cast and autoplay rule as setupVideoDetails, and also requires the fragment
     * to be active, so a video that becomes ready in the background stays paused.
     */
    @Override
    public void onVtnVideoReady(VtnVideoInfo mVtnVideoInfo) {
        if (mPlayer != null) {
            if (mVtnCastHandler != null && mVtnCastHandler.isConnected()) {
                mPlayer.pause();
            } else {
                if (mCanVideoAutoPlayYN
                        || getResources()
                                .getBoolean(R.bool.vtn_player_auto_start_by_build_config)) {
                    if (mIsPlayerActiveMode) {
                        mPlayer.start();
                    }
                }
            }
        }
    }

    /**
     * Tells the host first, then lets the up-next handler take over, which is null when up-next is
     * off or has no target.
     */
    @Override
    public void onVtnVideoPlaybackCompleted() {
        if (mRootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnAppPlayerFragmentCallback != null) {
            mVtnAppPlayerFragmentCallback.onVideoPlaybackCompleted();
        }

        if (mVtnNextVideoHandler != null) {
            mVtnNextVideoHandler.execute();
        }
    }

    /**
     * Event names are matched by substring in order, and later checks win. Example: "ad_start"
     * sets the session false and adStarted true; "video_start" sets the session true and adStarted
     * false.
     */
    @Override
    public void onVtnVideoEvent(String mEventType) {
        VtnLog.trace("video event: " + mEventType);
        if (mEventType != null) {
            mVideoEvent = mEventType;
            // Example of the order mattering: "video_loaded" contains "ad" through "loaded", but
            // the "video" check that follows sets the session back to true.
            if (mEventType.contains("ad")) {
                mIsPlayerInVideoSession = false;
            }
            if (mEventType.contains("video")) {
                mIsPlayerInVideoSession = true;
            }
            if (mEventType.contains("ad_start")) {
                mIsAdStarted = true;
            }
            if (mEventType.contains("video_start")) {
                mIsAdStarted = false;
            }

            if (mEventType.contains("ad_skip") || mEventType.contains("ad_complete")) {
                mIsAdStarted = false;
            }
        }
    }

    /**
     * Keeps the session flag in step with the content type of progress updates, and hides the seek
     * controls during ads; it never shows them, which only showVtnUiView does.
     */
    @Override
    public void onVtnVideo_UpdateProgressView(
            String contentType, boolean isUiPress, int currentSeconds, int totalSeconds, int bufferedPercentage, int progressType) {
        if (contentType == null || VtnUtils.isEmptyStr(contentType)) {
            return;
        }

        if (contentType.contains("AD")) {
            mIsPlayerInVideoSession = false;
        }

        if (contentType.contains("CONTENT")) {
            mIsPlayerInVideoSession = true;
        }

        // Hiding here covers an ad that starts while the controls are on screen.
        if (mIsPlayerInVideoSession == false) {
            mVH.mControl.root.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVtnVideo_PlayerError(String mErrorMessage) {}

    @Override
    public void onVtnVideo_onTimelineChanged(HlsMultivariantPlaylist mHlsManifest) {}

    @Override
    public void onVtnVideo_onTracksChanged(Tracks tracks) {}

    /**
     * Hands a picture-in-picture request from the player to the host activity when it is one of
     * the two picture-in-picture page types; any exception from those calls is caught and ignored.
     */
    @Override
    public void onVtnVideo_PlayerOnPipMode() {
        if (mContext != null) {
            try {

                if (mContext instanceof BaseVideoInlinePipPlayerPageV1ActivityImpl) {
                    ((BaseVideoInlinePipPlayerPageV1ActivityImpl) mContext).checkAndEnterPipPlayerMode();
                }

                if (mContext instanceof BaseVideoOnlyPiPPlayerPageV1ActivityImpl) {
                    ((BaseVideoOnlyPiPPlayerPageV1ActivityImpl) mContext).checkAndEnterPipPlayerMode();
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * In picture-in-picture it hides instead of showing. Otherwise it shows the header, the host
     * chrome and the UI view, picks ad or seek controls from the session state, then starts the
     * auto-hide poll.
     */
    @Override
    public void showVtnUiView() {

        if (mIsInPictureInPictureMode) {
            hideVtnUiView();
            return;
        }

        // Dereferences mPlayer directly, so it must only be called after the layout has been set
        // up.
        mPlayer.canHideAdUiControllerForPiPPlayer(false);

        mVH.mHeadNav.setVisibility(View.VISIBLE);
        if (mPageVtnUiController != null) {
            mPageVtnUiController.showVtnUiView();
            mUiView.setVisibility(View.VISIBLE);
        }

        // During ads the ad control UI is shown only once an ad has actually started, and the seek
        // controls are always hidden.
        if (mIsPlayerInVideoSession == false) {
            if (mPlayer != null) {
                if (mIsAdStarted && !mIsInPictureInPictureMode) {
                    mPlayer.toggleAdControlUiVisibility(true);
                } else {
                    mPlayer.toggleAdControlUiVisibility(false);
                }
                mVH.mControl.root.setVisibility(View.GONE);
            }
        }

        // During content the seek controls appear only for non-live streams; live content leaves
        // their visibility unchanged.
        if (mIsPlayerInVideoSession) {
            if (mVH.mControl.root != null) {
                if (mPlayer != null) {
                    if (!mPlayer.isLiveStreamContent()) {
                        mVH.mControl.root.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Each show restarts the one-second poll, replacing any pending one.
        autoHideVtnUiView();
    }

    /**
     * Polls once a second and hides the chrome only while the player reports playing; when paused
     * it keeps rescheduling itself. It shares mHandler with the up-next hide timers, but posts
     * with its own token and clears only its own pending poll, so a pending up-next hide is kept.
     * Those timers' removeCallbacksAndMessages(null) still cancels this loop.
     */
    private void autoHideVtnUiView() {
        mHandler.removeCallbacksAndMessages(mAutoHideToken);
        // If mPlayer is null when the poll fires, the loop ends without rescheduling.
        mHandler.postAtTime(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayer != null) {
                            if (mPlayer.isPlaying()) {
                                hideVtnUiView();
                            } else {
                                autoHideVtnUiView();
                            }
                        }
                    }
                },
                mAutoHideToken,
                SystemClock.uptimeMillis() + 1000);
    }

    /**
     * The picture-in-picture branch hides everything, including the ad UI, and tells the player to
     * keep its ad controller hidden; the normal branch undoes what showVtnUiView revealed.
     */
    @Override
    public void hideVtnUiView() {

        // This branch checks mPlayer for null, while the normal branch below dereferences it
        // directly.
        if (mIsInPictureInPictureMode) {
            mVH.mHeadNav.setVisibility(View.GONE);
            mVH.mControl.root.setVisibility(View.GONE);
            mUiView.setVisibility(View.GONE);
            if (mPlayer != null) {
                mPlayer.canHideAdUiControllerForPiPPlayer(true);
                mPlayer.toggleAdControlUiVisibility(false);
            }
            return;
        }

        mPlayer.canHideAdUiControllerForPiPPlayer(false);

        mVH.mHeadNav.setVisibility(View.GONE);
        if (mPageVtnUiController != null) {
            mPageVtnUiController.hideVtnUiView();
            mUiView.setVisibility(View.GONE);
        }

        if (mIsPlayerInVideoSession == false) {
            if (mPlayer != null) {
                mPlayer.toggleAdControlUiVisibility(false);
            }
        }

        if (mIsPlayerInVideoSession) {
            if (mVH.mControl.root != null) {
                mVH.mControl.root.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stores the state; the views change on the next show or hide call.
     */
    @Override
    public void vtnSetPIPModeState(boolean mPipModeStatus) {
        mIsInPictureInPictureMode = mPipModeStatus;
    }

    /**
     * Host picture-in-picture controls map straight onto the player; stop only pauses it, and the
     * player is not released.
     */
    @Override
    public void vtnPIPModeVideOnPlay() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * Pauses and then calls showVtnUiView; in picture-in-picture mode that call hides the chrome
     * instead.
     */
    @Override
    public void vtnPIPModeVideOnPause() {
        if (mPlayer != null) {
            mPlayer.pause();
            showVtnUiView();
        }
    }

    @Override
    public void vtnPIPModeRequestToCloseSettingMenu() {
        if (mPlayer != null) {
            mPlayer.requestForCloseSettingsMenu();
        }
    }

    /**
     * The last event name overrides the player where it marks a pause or a completion. Example:
     * after "video_pause" this returns false even if the player reports playing, while after
     * "ad_start" it falls through to mPlayer.isPlaying().
     */
    @Override
    public boolean isVideoPlaying() {
        if (mPlayer == null) {
            return false;
        }

        // Names containing "video" are checked first, so an event containing both words is never
        // compared with the ad names.
        if (mVideoEvent != null && !VtnUtils.isEmptyStr(mVideoEvent)) {
            if (mVideoEvent.contains("video")) {
                if (mVideoEvent.equals("video_pause")) {
                    return false;
                }

                if (mVideoEvent.equals("video_completed")) {
                    return false;
                }

                if (mVideoEvent.equals("video_playback_completed")) {
                    return false;
                }
            } else if (mVideoEvent.contains("ad")) {
                if (mVideoEvent.equals("ad_pause")) {
                    return false;
                }

                if (mVideoEvent.equals("ad_completed")) {
                    return false;
                }

                if (mVideoEvent.equals("ad_playback_completed")) {
                    return false;
                }
            }
        }

        return mPlayer.isPlaying();
    }

    @Override
    public void vtnPIPModeVideOnStop() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Each call hides the overlay, destroys any running manager and returns when the video is not
     * restricted. The manager is created only once; later calls reuse it after destroy(),
     * rebinding the view and rule and calling start() again.
     */
    private void setupRestrictedViewingManager() {

        if (mVH == null) {
            return;
        }

        if (mVtnNodeRestrictedViewing == null) {
            return;
        }

        VtnLog.debug("DEBUG: RestrictedViewingManager");

        // The overlay is hidden before the restriction check, so a new unrestricted video never
        // inherits a visible overlay.
        mVH.mRestrictedViewing.rootView.setVisibility(View.GONE);

        if (mVtnRestrictedViewingManager != null) {
            mVtnRestrictedViewingManager.destroy();
        }

        // The manager is destroyed above before this check, so switching to an unrestricted video
        // stops polling.
        if (isRestrictedYN == false) {
            VtnLog.trace("UNAVAILABLE: RestrictedViewing");
            return;
        }

        // destroy() leaves the field set, so this branch runs only on the first restricted video.
        if (mVtnRestrictedViewingManager == null) {
            mVtnRestrictedViewingManager =
                    new VtnRestrictedViewingManager() {

                        // On each poll while active, the cue is loaded from the rule's limit if it
                        // is not yet set, and the overlay is shown once content watch time passes
                        // the cue.
                        @Override
                        public void onVtnPollRequest() {
                            if (mVH == null) {
                                return;
                            }

                            if (mPlayer == null) {
                                return;
                            }

                            if (mVtnNodeRestrictedViewing == null) {
                                return;
                            }

                            if (isActive()) {
                                // The cue is not reset when a new video is set up, so a positive
                                // cue carries over to the next restricted video.
                                if (mRestrictedViewingCuePointInSecs <= 0) {
                                    mRestrictedViewingCuePointInSecs =
                                            mVtnNodeRestrictedViewing.getLimitInSecs();
                                }

                                VtnLog.trace(
                                        "POLL: RestrictedViewingManager: "
                                                + " LIMIT: "
                                                + mRestrictedViewingCuePointInSecs
                                                + " , WT: "
                                                + mPlayer.getCurrentContentWatchTime());
                                // Example: limit 300 and interval 120, recurring: at 301 s the
                                // overlay shows and the cue moves to 420, then at 421 s it shows
                                // again.
                                if (mRestrictedViewingCuePointInSecs
                                        < mPlayer.getCurrentContentWatchTime()) {
                                    mVH.mRestrictedViewing.rootView.setVisibility(View.VISIBLE);

                                    // A non-recurring cue never advances, so every later poll
                                    // shows the overlay again; this is why the button handlers
                                    // destroy the manager for non-recurring rules.
                                    if (mVtnNodeRestrictedViewing.isRecurring()) {
                                        mRestrictedViewingCuePointInSecs +=
                                                mVtnNodeRestrictedViewing.getIntervalInSecs();
                                    }
                                }
                            }
                        }

                        // A nav-url button navigates through the card click handler, hides the
                        // overlay and ends a non-recurring rule, all only when that handler
                        // exists; any other button runs its action string.
                        @Override
                        protected void onVtnPrimaryButtonClicked() {
                            if (mVH == null) {
                                return;
                            }

                            if (mVtnNodeRestrictedViewing == null) {
                                return;
                            }

                            // The secondary button below follows the same steps with the rule's
                            // secondary button.
                            if (mVtnNodeRestrictedViewing.getPrimaryActionButton().isNavUrlButton()) {
                                if (mVtnCardClickHandler != null) {
                                    mVtnCardClickHandler.handleVtnCardClick(
                                            mVtnNodeRestrictedViewing.getPrimaryActionButton().getNavURL(),
                                            null);

                                    mVH.mRestrictedViewing.rootView.setVisibility(View.GONE);

                                    if (mVtnRestrictedViewingManager != null) {
                                        if (mVtnNodeRestrictedViewing.isRecurring() == false) {
                                            mVtnRestrictedViewingManager.destroy();
                                        }
                                    }
                                }
                            } else {
                                handleBtnAction(mVtnNodeRestrictedViewing.getPrimaryActionButton().getAction());
                            }
                        }

                        @Override
                        protected void onVtnSecondaryButtonClicked() {

                            if (mVH == null) {
                                return;
                            }

                            if (mVtnNodeRestrictedViewing == null) {
                                return;
                            }

                            if (mVtnNodeRestrictedViewing.getSecondaryActionButton().isNavUrlButton()) {
                                if (mVtnCardClickHandler != null) {
                                    mVtnCardClickHandler.handleVtnCardClick(
                                            mVtnNodeRestrictedViewing.getSecondaryActionButton().getNavURL(),
                                            null);

                                    mVH.mRestrictedViewing.rootView.setVisibility(View.GONE);

                                    if (mVtnRestrictedViewingManager != null) {
                                        if (mVtnNodeRestrictedViewing.isRecurring() == false) {
                                            mVtnRestrictedViewingManager.destroy();
                                        }
                                    }
                                }
                            } else {
                                handleBtnAction(
                                        mVtnNodeRestrictedViewing.getSecondaryActionButton().getAction());
                            }
                        }

                        // Only "continue" is handled: it ends a non-recurring rule and hides the
                        // overlay, while any other action is only traced.
                        private void handleBtnAction(String mAction) {
                            if (mAction == null) {
                                return;
                            }

                            if (mVtnNodeRestrictedViewing == null) {
                                return;
                            }

                            VtnLog.trace("ACTION: " + mAction);
                            // A recurring rule keeps its manager running, so the overlay returns
                            // at the next interval.
                            if ("continue".equals(mAction)) {
                                if (mVtnRestrictedViewingManager != null) {
                                    if (mVtnNodeRestrictedViewing.isRecurring() == false) {
                                        mVtnRestrictedViewingManager.destroy();
                                    }
                                }
                                mVH.mRestrictedViewing.rootView.setVisibility(View.GONE);
                            }
                        }
                    };
        }

        mVtnRestrictedViewingManager.setupView(mVH.mRestrictedViewing, mVtnNodeRestrictedViewing);
        mVtnRestrictedViewingManager.start();

        VtnLog.trace("STARTED: RestrictedViewingManager");
    }

    /**
     * Sets up the up-next prompt only when recommended autoplay is enabled, up-next data exists
     * and its nav URL is non-empty; the previous handler is cancelled before a new one replaces
     * it.
     */
    private void setupUpNextVideo() {
        if (mRootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // When this is off, any earlier mVtnNextVideoHandler is left in place and still runs on
        // completion.
        if (VtnBaseApiConfig.isRecommendedVideoAutoPlayEnabled(getActivity()) == false) {
            return;
        }

        // The video-details widget wins when both fields are set, since neither field is cleared
        // when the other widget type is parsed.
        if (mVtnVideoDetailsWidget != null) {
            mVtnUpNextData = mVtnVideoDetailsWidget.getVtnUpNextData();
        } else if (mVtnHybridDetailWidget != null) {
            mVtnUpNextData = mVtnHybridDetailWidget.getVtnUpNextData();
        } else {
            mVtnUpNextData = null;
        }

        if (mVtnUpNextData == null) {
            return;
        }

        String mUpNextUrl = mVtnUpNextData.getNavURL().getNavURL();

        VtnLog.trace("mUpNextUrl: " + mUpNextUrl);

        // A null or empty URL skips creating a new handler.
        if (mUpNextUrl != null && !"".equals(mUpNextUrl)) {

            // Cancelled so that only one handler ever acts on completion.
            if (mVtnNextVideoHandler != null) {
                mVtnNextVideoHandler.cancel();
            }

            // The anonymous handler reads the title and banner from mVtnUpNextData at call time,
            // so it returns empty strings if that field is null by then.
            mVtnNextVideoHandler =
                    new VtnNextVideoHandler(getActivity(), mRootView) {

                        @Override
                        protected String getTitle() {
                            if (mVtnUpNextData == null) {
                                return "";
                            }
                            return mVtnUpNextData.getTitle();
                        }

                        @Override
                        protected String getBackgroundImageUrl() {
                            if (mVtnUpNextData == null) {
                                return "";
                            }
                            return mVtnUpNextData.getLandscapeBannerURL();
                        }

                        // Navigates only when a nav-url handler exists and the target is a nav
                        // URL, then schedules the prompt to hide.
                        @Override
                        protected void playNextVideo() {
                            VtnLog.trace("playNextVideo: playNextVideo");
                            VtnLog.trace("mVtnUpNextData: " + mVtnUpNextData);

                            if (mVtnUpNextData != null) {
                                VtnLog.trace("mVtnNavUrlHandler: " + mVtnNavUrlHandler);
                                VtnLog.trace(
                                        "isNavUrl: " + mVtnUpNextData.getNavURL().isNavUrl());

                                if (mVtnNavUrlHandler != null
                                        && mVtnUpNextData.getNavURL().isNavUrl()) {
                                    VtnLog.trace("triggerNavUrl: ");
                                    mVtnNavUrlHandler.triggerNavUrl(
                                            mVtnUpNextData.getNavURL(), null);
                                }
                            }

                            // Clearing every handler post also stops the auto-hide poll, which
                            // restarts only on the next showVtnUiView; the prompt then hides after
                            // 2.5 seconds.
                            VtnVideoPlayerFragment.this.mHandler.removeCallbacksAndMessages(null);
                            VtnVideoPlayerFragment.this.mHandler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            hide();
                                        }
                                    },
                                    2500);
                        }

                        // Closing uses the same 2.5 second delayed hide and also clears every
                        // other pending post.
                        @Override
                        protected void onCloseClicked() {
                            VtnVideoPlayerFragment.this.mHandler.removeCallbacksAndMessages(null);
                            VtnVideoPlayerFragment.this.mHandler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            hide();
                                        }
                                    },
                                    2500);
                        }
                    };

            // Builds the prompt views now; the prompt only acts later, when playback completes and
            // execute() is called.
            mVtnNextVideoHandler.setupUI();
        }
    }

    /**
     * Starts playback only while the fragment is active, then always rewinds to zero, so an
     * inactive fragment rewinds without playing.
     */
    @Override
    public void vtnVideoPlaybackSeekToStart() {
        if (mPlayer != null) {
            if (mIsPlayerActiveMode) {
                mPlayer.start();
            }
            mPlayer.seekTo(0);
        }
    }

    /**
     * The title is updated even when the key is empty or the player is missing. A channel change
     * always stops, loads and starts, ignoring the autoplay flags and active mode. It changes
     * neither mVideoKey nor the request hash, so cast requests keep the earlier key.
     */
    public void updateVideoPlayerContentForEpg(
            String mVtnVideoKey, String mTitle, String mSubTitle) {

        if (mVH.mPlayerTitleView != null) {
            mVH.mPlayerTitleView.setText(VtnUtils.formatHTML(mTitle));
        }

        if (mPlayer == null) {
            return;
        }

        if (VtnUtils.isEmptyStr(mVtnVideoKey)) {
            return;
        }

        VtnLog.trace("Epg Channel Change: Video key: " + mVtnVideoKey);

        // The player is stopped before the new key is loaded, so the previous stream is not left
        // playing during the load.
        mPlayer.onStop();
        mPlayer.loadVideoByKey(mVtnVideoKey);
        mPlayer.start();
    }
}
