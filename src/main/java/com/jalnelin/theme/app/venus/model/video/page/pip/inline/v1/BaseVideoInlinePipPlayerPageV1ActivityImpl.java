/*
 * Hosts an inline video player page that can shrink into Android picture-in-picture and keep
 * playing through a background media-session service. During view setup it scans the page widgets
 * for the first supported player widget, records its video or hybrid details, registers a
 * screen-state receiver and builds the PiP parameters with a 16:9 ratio. Each PiP or playback
 * change is passed to the registered VtnPipModePlayBackListener objects, which carry out play,
 * pause and stop and also report whether video is playing. PiP remote actions broadcast
 * "media_control" intents back to a receiver that is registered only while in PiP. Screen on/off
 * starts and binds the service, and unlocking stops it.
 */
package com.jalnelin.theme.app.venus.model.video.page.pip.inline.v1;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.venus.model.epg.v2.VtnEpgUtils;
import com.jalnelin.theme.app.venus.model.hybrid.detail.l1.base.listener.VtnCommentBoxListener;
import com.jalnelin.theme.app.venus.model.video.live.comment.callback.VtnCommentBoxCallback;
import com.jalnelin.theme.app.venus.model.video.live.comment.fragment.VtnLiveCommentBoxFragment;
import com.jalnelin.theme.app.venus.model.video.page.inline.v1.fragment.VtnVideoInlinePlayerV1WrapperFragment;
import com.jalnelin.theme.app.venus.model.video.page.pip.BaseVideoInlinePlayerPageRouteActivityImpl;
import com.jalnelin.theme.app.venus.model.video.page.pip.VtnPipModeUtils;
import com.jalnelin.theme.app.venus.model.video.page.pip.backgroundplayer.VtnBgPlayerMediaSessionService;
import com.jalnelin.theme.app.venus.model.video.page.pip.callback.VtnPipModePlayBackListener;
import com.jalnelin.theme.app.venus.model.video.page.pip.callback.VtnPipModePlayBackProvider;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnAppPlayerFragmentCallback;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnPlayerStartOverCallBack;
import com.jalnelin.theme.app.venus.model.video.player.callback.startover.VtnStartOverPlayBackListener;
import com.jalnelin.theme.app.venus.model.video.player.callback.startover.VtnStartOverPlayBackProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The implemented interfaces let the player fragment, the comment box and the background service
 * call back into this page, and let listeners subscribe to PiP and start-over playback events.
 */
public class BaseVideoInlinePipPlayerPageV1ActivityImpl
        extends BaseCompositeListActivityImpl
        implements
        VtnFullscreenListener,
        VtnUiController,
        VtnAppPlayerFragmentCallback,
        VtnCommentBoxCallback,
        VtnCommentBoxListener,
        VtnPipModePlayBackProvider,
        VtnStartOverPlayBackProvider,
        VtnBgPlayerMediaSessionService.PlayBacksListener,
        VtnPlayerStartOverCallBack {
    /**
     * Player fragment wrapper; its on-screen rectangle is the PiP source rect hint, and it is
     * hidden when no supported player widget exists.
     */
    private View mContentView;
    private ConstraintLayout mConstraintLayoutMain;
    private View mConstraintLayoutChild;
    private View mVideoPageContentHld;
    /**
     * Loading overlay that is hidden once a PiP change completes and on resume; if it is null,
     * vtnEnterPictureInPictureMode refuses to enter PiP.
     */
    private View hld_pip_mode_loader;

    /**
     * Drives header, footer and navigation visibility, the drawer lock and the player's dimension
     * ratio in updateVtnVideoPageContentUI.
     */
    private boolean mIsVtnVideoInFullscreen;
    /**
     * Set through toggleVtnCommentBoxVisibility and renderCommentBoxUI, and applied to the views
     * by updateVtnCommentBoxUI.
     */
    private boolean mIsCommentBoxVisible;
    private boolean mIsCommentBoxEnable;
    private boolean mShowMinimalUI;
    private VtnVideoInlinePipPageVH mVtnVideoInlinePipPageVH;
    /**
     * Copied from the supported widget's canShowCommentBoxYN and used to decide whether the
     * comment FAB is shown.
     */
    private boolean canShowCommentFabIcon;
    /**
     * Sets, so adding the same listener twice keeps one entry; their iteration order is
     * unspecified, which matters for isVideoPlaying.
     */
    private final HashSet<VtnPipModePlayBackListener> mVtnPipModePlayBackListenerMap = new HashSet<>();
    private final HashSet<VtnStartOverPlayBackListener> mVtnStartOverPlayBackListenerMap = new HashSet<>();
    /**
     * Mirrors the last value delivered to onPictureInPictureModeChanged.
     */
    private boolean mIsInPictureInPictureMode = false;
    /**
     * Set in onStop and cleared in onStart; while set, leaving PiP does not mark the back stack as
     * lost.
     */
    private boolean mIsInPictureInPictureModeStop = false;
    /**
     * Filled by an asynchronous config callback; setupVtnView reads it when it builds mPipMode, so
     * if the callback has not run by then, auto-enter is built as false.
     */
    private boolean isPipAutoEnterEnabled = false;
    private ViewGroup viewGroup = null;

    /**
     * Playing state captured just before entering PiP, consumed by onPictureInPictureModeChanged
     * and reset to false at its end.
     */
    public boolean mPlayBackStateOnBeforePipMode = false;
    /**
     * Changed only inside the listener loops of the play, pause and stop fan-outs, so with no
     * listeners registered it keeps its previous value.
     */
    private boolean mIsVideoPlayingOnPipMode = false;
    /**
     * Captured in onPause and handed to the background service when it connects.
     */
    private boolean mIsVideoPlayingBeforeBgEnter = false;

    /**
     * Static fields are shared by every instance of this activity; the back-stack intent is
     * relaunched only when this flag is true.
     */
    public static boolean __CAN_USE_PIP_BACKSTACK_INTENT = false;
    /**
     * Relaunched and then nulled by the back and navigation handlers when the task holds one
     * activity; the other paths null the route activity's field of the same name instead.
     */
    public static Intent __PIP_BACKSTACK_INTENT = null;
    /**
     * Set when PiP is left without an intervening onStop.
     */
    private boolean mBackstackLost = false;
    /**
     * Consumed once by fetchPageData and then cleared, so later fetches go through the normal
     * path.
     */
    public static JSONObject __PREFETCH_PIP_MODE_DATA = null;

    private VtnVideoData mVtnVideoData;
    private BroadcastReceiver mLockScreenReceiver;
    private Intent mPipModeServiceIntent;
    private VtnBgPlayerMediaSessionService mPipModeService;
    private PictureInPictureParams.Builder mPipMode;
    private BroadcastReceiver mPipModeReceiver;
    /**
     * False while a PiP entry is in flight or after PiP is left, true once in PiP or resumed;
     * setUpBackGroundPlayerNotification does nothing while it is false.
     */
    private boolean mIsScreenOnActiveMode = true;

    /**
     * Cleared in setupVtnView when no supported player widget is found, which also prevents
     * mPipMode from being built.
     */
    private boolean mIsValidVideoWidget = true;
    private VtnHybridDetailWidget mVtnHybridDetailWidget;

    /**
     * Recomputes the PiP source rect hint on every layout of the player wrapper so that the PiP
     * animation starts from the player's current position; the call is skipped below Android O.
     */
    private final View.OnLayoutChangeListener mOnLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        Rect sourceRectHint = new Rect();
        mContentView.getGlobalVisibleRect(sourceRectHint);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setPictureInPictureParams(new PictureInPictureParams.Builder()
                    .setSourceRectHint(sourceRectHint)
                    .build());
        }
    };
    private ServiceConnection getServiceConnection = new ServiceConnection() {
        // On connect, gives the service this activity and pushes a title and 3x4 thumbnail,
        // preferring the video data over the hybrid widget and using empty strings when neither is
        // set.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VtnLog.trace("PIP Mode Bg Player Service connected");
            VtnBgPlayerMediaSessionService.LocalBinder binder = (VtnBgPlayerMediaSessionService.LocalBinder) service;
            mPipModeService = binder.getServiceInstance();//Get instance of your service!
            mPipModeService.setInlinePlayerPIPPage(BaseVideoInlinePipPlayerPageV1ActivityImpl.this);
            String title = "";
            if (mVtnVideoData != null) {
                title = mVtnVideoData.getTitle();
            } else if (mVtnHybridDetailWidget != null) {
                title = mVtnHybridDetailWidget.getTitle();
            }
            String imgUrl = "";
            if (mVtnVideoData != null) {
                imgUrl = mVtnVideoData.getThumb3x4_w150();
            } else if (mVtnHybridDetailWidget != null) {
                imgUrl = mVtnHybridDetailWidget.getThumb_r3x4_w150();
            }
            // The title passes through VtnUtils.formatHTML; the playing flag is the one captured
            // in onPause.
            mPipModeService.setCurrentPlayingVideoDetails(VtnUtils.formatHTML(title), imgUrl, mIsVideoPlayingBeforeBgEnter);
        }

        // Dropping the reference stops later code from using a dead service instance.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            VtnLog.trace("PIP Mode Bg Player Service disconnected");
            mPipModeService = null;
        }
    };

    /**
     * Uses the statically prefetched response when one exists and clears it immediately, so a
     * refresh or a new instance falls back to super.fetchPageData.
     */
    @Override
    protected void fetchPageData() {
        if (__PREFETCH_PIP_MODE_DATA != null) {
            handlePageDataResponse(__PREFETCH_PIP_MODE_DATA);
            __PREFETCH_PIP_MODE_DATA = null;
        } else {
            super.fetchPageData();
        }
    }

    @Override
    protected View getVtnTopMenuView(ViewGroup i_menu_container) {
        return null;
    }

    /**
     * Keeps the container and inflates the page layout with attachToRoot false, so the returned
     * view is not yet added to it.
     */
    @Override
    protected View getVtnContentView(ViewGroup i_content_container) {
        this.viewGroup = i_content_container;
        return getLayoutInflater().inflate(R.layout.vtn_video_inline_pip_page_v1, i_content_container, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigChanges(newConfig);
    }

    /**
     * PiP forces the fullscreen state whatever the orientation; otherwise landscape means
     * fullscreen and portrait means not, and any other orientation value leaves the state
     * unchanged.
     */
    private void handleConfigChanges(Configuration newConfig) {
        if (mIsInPictureInPictureMode) {
            mIsVtnVideoInFullscreen = true;
            hideVtnSystemUI();
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mIsVtnVideoInFullscreen = true;
                VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
                hideVtnSystemUI();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mIsVtnVideoInFullscreen = false;
                VtnLog.d("handleConfigChanges: ORIENTATION_PORTRAIT");
                showVtnSystemUI();
            }
        }
    }

    /**
     * Does nothing until mContentView has been found; the immersive flag is added on KitKat and
     * later.
     */
    protected void hideVtnSystemUI() {
        if (mContentView != null) {
            Window window = this.getWindow();
            int visibilityOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                visibilityOption = visibilityOption | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            View decorView = window.getDecorView();
            // In PiP the system UI flags are not touched, but the page layout is still switched to
            // fullscreen below.
            if (!mIsInPictureInPictureMode) {
                decorView.setSystemUiVisibility(visibilityOption);
            }
            updateVtnVideoPageContentUI();
        }
    }

    /**
     * Clears all system UI flags and then relayouts the page for the current fullscreen state.
     */
    private void showVtnSystemUI() {
        if (mContentView != null) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            updateVtnVideoPageContentUI();
        }
    }

    /**
     * The order matters: super runs first so the views exist, then widget detection fills the data
     * and the comment FAB flag before the comment UI is refreshed and the listeners are attached.
     */
    @Override
    protected void setupVtnView() {
        super.setupVtnView();
        // The config answer can enable auto-enter; if it does not, the resource boolean is used as
        // the fallback.
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig inVtnBaseApiConfig) {
                if (inVtnBaseApiConfig != null) {
                    isPipAutoEnterEnabled =
                            inVtnBaseApiConfig.canPipPlayerAutoEnterYN(mContext);
                    if (!isPipAutoEnterEnabled) {
                        isPipAutoEnterEnabled = mContext.getResources().getBoolean(R.bool.vtn_can_pip_mode_auto_enter_enabled);
                    }
                    VtnLog.debug("PIP: isPipAutoEnterEnabled: " + isPipAutoEnterEnabled);
                }
            }
        });

        mConstraintLayoutMain = this.findViewById(R.id.vtn_constraint_layout_player);
        mConstraintLayoutChild = this.findViewById(R.id.vtn_ratio_vtn_constraint_layout_child);
        mContentView = this.findViewById(R.id.vtn_player_fragment_wrapper);
        mVideoPageContentHld = this.findViewById(R.id.vtn_video_page_content_hld);
        hld_pip_mode_loader = this.findViewById(R.id.hld_pip_mode_loader);
        // Without a supported widget the player is hidden, portrait is forced and mPipMode stays
        // null, so every PiP path returns early.
        if (!hasValidVideoPlayerWidget()) {
            mIsValidVideoWidget = false;
            mContentView.setVisibility(View.GONE);
            handleValidPlayerWidgetNotFound();
        }
        mVtnVideoInlinePipPageVH = new VtnVideoInlinePipPageVH();
        mVtnVideoInlinePipPageVH.vtn_page_comment_hld = this.findViewById(R.id.vtn_page_comment_hld);
        mVtnVideoInlinePipPageVH.vtn_comment_fab = this.findViewById(R.id.vtn_comment_fab);
        mVtnVideoInlinePipPageVH.vtn_comment_box_hld = this.findViewById(R.id.vtn_comment_box_hld);
        updateVtnCommentBoxUI();
        setupListeners();

        // On Android S and later, auto-enter lets the system enter PiP without onUserLeaveHint;
        // seamless resize is turned off.
        if (VtnPipModeUtils.isPipModeSupport() && mIsValidVideoWidget) {
            mPipMode = new PictureInPictureParams.Builder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mPipMode.setAutoEnterEnabled(isPipAutoEnterEnabled);
                mPipMode.setSeamlessResizeEnabled(false);
            }
            mPipMode.setAspectRatio(new Rational(16, 9));
            // Before the first layout this rect may be empty; mOnLayoutChangeListener updates it
            // later.
            mPipMode.setSourceRectHint(getSourceRectHint());
            setPictureInPictureParams(mPipMode.build());
        }

        // The service intent is created even without a valid widget, but starting the service also
        // needs mPipMode.
        mPipModeServiceIntent = new Intent(mContext, VtnBgPlayerMediaSessionService.class);
    }

    /**
     * The FAB gets VtnUtils' placeholder click listener, and its real action runs through the
     * touch-up wrapper: it shows the box and then refreshes the visibilities; returning false
     * leaves the touch event unconsumed.
     */
    private void setupListeners() {
        if (mVtnVideoInlinePipPageVH == null) return;
        mVtnVideoInlinePipPageVH.vtn_comment_fab.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVtnVideoInlinePipPageVH.vtn_comment_fab.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event){
                toggleVtnCommentBoxVisibility(true);
                updateVtnCommentBoxUI();
                return false;
            }
        }));
        // Registered here so that the PiP source rect follows the player's position.
        mContentView.addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    /**
     * Locks the screen to sensor portrait and shows the system UI, because there is no player to
     * go fullscreen.
     */
    private void handleValidPlayerWidgetNotFound() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        showVtnSystemUI();
    }

    /**
     * Stops at the first supported widget; for example, with [Banner, VideoDetails,
     * HybridDetailWidget] only VideoDetails is set up and the hybrid widget is ignored. A null
     * widget array gives false.
     */
    private boolean hasValidVideoPlayerWidget() {
        JSONArray widgets = getWidgets();
        if (widgets != null) {
            for (int i = 0; i < widgets.length(); i++) {
                JSONObject widget = widgets.optJSONObject(i);
                if (isSupportedPlayerWidget(new VtnWidget(widget))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checking a widget also sets it up as a side effect; getType must not be null here, since a
     * String switch on null throws NullPointerException.
     */
    private boolean isSupportedPlayerWidget(VtnWidget inWidget) {
        if (inWidget == null) {
            return false;
        }
        boolean isSupportedPlayerWidget = false;
        String type = inWidget.getType();
        switch (type) {
            case "MovieDetails":
            case "LiveVideoDetails":
            case "VideoDetails":
            case "RadioDetails":
                setupVideoDetailsWidget(inWidget);
                isSupportedPlayerWidget = true;
                break;
            case "HybridDetailWidget":
                setupHybridDetailsWidget(inWidget);
                isSupportedPlayerWidget = true;
                break;
        }
        return isSupportedPlayerWidget;
    }

    /**
     * Stores the video data and FAB flag, and registers the screen-state receiver.
     */
    private void setupVideoDetailsWidget(VtnWidget inWidget) {
        if (inWidget == null) {
            return;
        }
        VtnVideoDetailsWidget vtnVideoDetailsWidget = inWidget.getVtnVideoDetailsWidget();
        canShowCommentFabIcon = vtnVideoDetailsWidget.canShowCommentBoxYN();
        mVtnVideoData = vtnVideoDetailsWidget.getVtnVideoDataObj();
        setUpLockScreenBroadcastReceiver();
    }

    /**
     * The hybrid counterpart; it leaves mVtnVideoData untouched, so the service connection falls
     * back to this widget's title and thumbnail.
     */
    private void setupHybridDetailsWidget(VtnWidget inWidget) {
        if (inWidget == null) {
            return;
        }
        mVtnHybridDetailWidget = inWidget.getVtnHybridCardDetailWidget();
        canShowCommentFabIcon = mVtnHybridDetailWidget.canShowCommentBoxYN();
        setUpLockScreenBroadcastReceiver();
    }

    /**
     * Hides the header, footer and navigation and locks the drawer closed in fullscreen; otherwise
     * shows them and unlocks the drawer. Then it swaps the player's ratio constraint.
     * mConstraintLayoutMain is assumed present whenever the child is.
     */
    private void updateVtnVideoPageContentUI() {
        if (mConstraintLayoutChild == null) return;
        //To make immersive fullscreen of header footer & navigation menu
        View vtnPageHeaderView = getVtnPageHeaderContainer();
        if (vtnPageHeaderView != null) {
            vtnPageHeaderView.setVisibility(mIsVtnVideoInFullscreen ? View.GONE : View.VISIBLE);
        }

        View vtnPageFooterView = getVtnPageFooterContainer();
        if (vtnPageFooterView != null) {
            vtnPageFooterView.setVisibility(mIsVtnVideoInFullscreen ? View.GONE : View.VISIBLE);
        }

        View vtnPageNavigationView = getVtnPageNavigationView();
        if (vtnPageNavigationView != null) {
            vtnPageNavigationView.setVisibility(mIsVtnVideoInFullscreen ? View.GONE : View.VISIBLE);
        }

        DrawerLayout vtnDrawerLayout = getVtnDrawerLayout();
        if (vtnDrawerLayout != null) {
            vtnDrawerLayout.setDrawerLockMode(mIsVtnVideoInFullscreen ?
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mConstraintLayoutMain);
        // "H,16:9" derives height from width, so a 1440 px wide portrait screen gives a 810 px
        // tall player; "W,16:9" derives width from height, so 1080 px of height gives 1920 px of
        // width.
        String dimensionRatios = mIsVtnVideoInFullscreen ? "W,16:9" : "H,16:9";
        constraintSet.setDimensionRatio(mConstraintLayoutChild.getId(), dimensionRatios);
        constraintSet.applyTo(mConstraintLayoutMain);
    }

    @Override
    public Boolean isVtnVideoInFullscreen() {
        return mIsVtnVideoInFullscreen;
    }

    @Override
    public void toggleVtnFullscreen(boolean in_is_vtn_video_in_fullscreen) {
        VtnLog.logger("Toggle Fullscreen: " + in_is_vtn_video_in_fullscreen);
        mIsVtnVideoInFullscreen = in_is_vtn_video_in_fullscreen;
        if (in_is_vtn_video_in_fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            hideVtnSystemUI();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            showVtnSystemUI();
        }
        updateVtnVideoPageContentUI();

        // When enabled, free sensor rotation is restored 4000 ms later;
        // removeCallbacksAndMessages(null) cancels every pending callback on mHandler, not only an
        // earlier restore.
        if (getResources().getBoolean(R.bool.vtn_player_restore_sensor_orientation_on_toggle)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 4000);
        }
    }

    @Override
    public void hideVtnUiView() {
        if (mIsVtnVideoInFullscreen) {
            hideVtnSystemUI();
        }
    }

    @Override
    public void showVtnUiView() {
        /*
         * @does nth
         * */
    }

    @Override
    public void onPlayerBackPressed() {
        /*
         * @does nth
         * */
    }

    @Override
    public boolean canShowPlayerViewInPortrait() {
        return true;
    }

    @Override
    public boolean canShowPlayerHeaderViewInPortrait() {
        return false;
    }

    /**
     * Answers the player fragment from a resource flag; the other portrait answers are fixed.
     */
    @Override
    public boolean canShowPlayerHeaderTitleInPortrait() {
        return mContext.getResources().getBoolean(R.bool.vtn_player_can_show_header_title_in_portrait);
    }

    @Override
    public void updateVtnCommentBoxUI() {
        if (mVtnVideoInlinePipPageVH == null) return;
        mVtnVideoInlinePipPageVH.vtn_page_comment_hld.setVisibility(mIsCommentBoxEnable ? View.VISIBLE : View.GONE);
        mVtnVideoInlinePipPageVH.vtn_comment_box_hld.setVisibility(mIsCommentBoxVisible ? View.VISIBLE : View.GONE);
        mVtnVideoInlinePipPageVH.vtn_comment_fab.setVisibility(canShowCommentFabIcon ? View.VISIBLE : View.GONE);
        isCommentBoxVisibleYN();
    }

    @Override
    public void setEnabledVtnCommentBox(boolean enabled) {
        mIsCommentBoxEnable = enabled;
    }

    @Override
    public void toggleVtnCommentBoxVisibility(boolean in_is_comment_box_visible) {
        mIsCommentBoxVisible = in_is_comment_box_visible;
        VtnEpgUtils.mIsCommentBoxVisible = in_is_comment_box_visible;
    }

    @Override
    public void toggleVtnMinimalUIForCommentBox(boolean show_minimal_UI) {
        mShowMinimalUI = show_minimal_UI;
        if (mConstraintLayoutChild == null) return;
        if (!mIsVtnVideoInFullscreen) {
            View vtnPageHeaderView = getVtnPageHeaderContainer();
            if (vtnPageHeaderView != null) {
                vtnPageHeaderView.setVisibility(mShowMinimalUI ? View.GONE : View.VISIBLE);
            }
            View vtnPageFooterView = getVtnPageFooterContainer();
            if (vtnPageFooterView != null) {
                vtnPageFooterView.setVisibility(mShowMinimalUI ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void renderCommentBoxUI() {
        if (mVtnVideoInlinePipPageVH == null) return;
        mVtnVideoInlinePipPageVH.vtn_page_comment_hld.setVisibility(View.VISIBLE);
        mVtnVideoInlinePipPageVH.vtn_comment_fab.setVisibility(View.GONE);
        mVtnVideoInlinePipPageVH.vtn_comment_box_hld.setVisibility(View.VISIBLE);
        toggleVtnCommentBoxVisibility(true);
    }

    @Override
    public void addVtnPipModeListener(VtnPipModePlayBackListener in_listener) {
        if (in_listener == null) {
            return;
        }
        if (!mVtnPipModePlayBackListenerMap.contains(in_listener)) {
            mVtnPipModePlayBackListenerMap.add(in_listener);
        }
    }

    @Override
    public void removeVtnPipModeListener(VtnPipModePlayBackListener in_listener) {
        if (in_listener == null) {
            return;
        }
        if (mVtnPipModePlayBackListenerMap.contains(in_listener)) {
            mVtnPipModePlayBackListenerMap.remove(in_listener);
        }
    }

    /**
     * Public entry with the same guards as onUserLeaveHint, which also requires the device to
     * report the picture-in-picture system feature.
     */
    public void checkAndEnterPipPlayerMode() {
        VtnLog.trace("checkAndEnterPipPlayerMode");
        if (mPipMode == null) {
            return;
        }
        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }
        if (getApplicationContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            vtnEnterPictureInPictureMode();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        VtnLog.trace(" JORDAN: onUserLeaveHint");
        if (mPipMode == null) {
            return;
        }
        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }
        if (getApplicationContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            //Calling below method for Home button touch
            vtnEnterPictureInPictureMode();
        }
    }

    /**
     * Marks the screen as inactive so that screen-state events do not start the service
     * mid-transition, asks the listeners to close settings menus, and captures the playing state
     * before the switch.
     */
    private void vtnEnterPictureInPictureMode() {
        if (mPipMode == null) {
            return;
        }
        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }
        if (hld_pip_mode_loader == null) {
            return;
        }
        if (mConstraintLayoutChild == null) {
            return;
        }
        VtnLog.trace("Vtn Player Enter to PIP Mode");
        mIsScreenOnActiveMode = false;
        vtnPIPModeRequestToCloseSettingMenu();
        mPlayBackStateOnBeforePipMode = isVideoPlaying();
        enterPictureInPictureMode(mPipMode.build());
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
        mIsInPictureInPictureMode = isInPictureInPictureMode;
        VtnLog.trace("PIP Mode Changed", String.valueOf(mIsInPictureInPictureMode));
        VtnLog.trace("PIP Mode Configuration", String.valueOf(newConfig.orientation));
        vtnSetPipModeState();
        handleConfigChanges(newConfig);
        setUpPipModeBroadcastReceiver(mIsInPictureInPictureMode);
        if (mIsInPictureInPictureMode) {
            mIsScreenOnActiveMode = true;
        } else {
            mIsScreenOnActiveMode = false;
        }
        // Leaving PiP without an onStop having been seen marks the back stack as lost. Once onStop
        // has set mIsInPictureInPictureModeStop, this no longer happens until onStart clears it.
        if (!mIsInPictureInPictureMode && !mIsInPictureInPictureModeStop) {
            // Set only on leaving PiP without an intervening onStop.
            mBackstackLost = true;
        }
        // If nothing was captured before entering, for example after an auto-enter, the listeners
        // are asked now.
        if (!mPlayBackStateOnBeforePipMode) {
            mPlayBackStateOnBeforePipMode = isVideoPlaying();
        }
        // Entering while playing, or leaving after playing in PiP, resumes play with a Pause
        // action; every other case pauses and offers Play. For example, closing PiP after pausing
        // from its button takes the else branch.
        if (mIsInPictureInPictureMode && mPlayBackStateOnBeforePipMode) {
            vtnPipModeVideoOnPlay();
            // Pause uses control_type 2 with request code 2; the receiver treats any value other
            // than 1 as pause.
            updatePipModeActions(R.drawable.exo_icon_pause, "Pause", 2, 2);
        } else if (!mIsInPictureInPictureMode && mIsVideoPlayingOnPipMode) {
            vtnPipModeVideoOnPlay();
            updatePipModeActions(R.drawable.exo_icon_pause, "Pause", 2, 2);
        } else {
            vtnPipModeVideoOnPause();
            updatePipModeActions(R.drawable.exo_icon_play, "Play", 1, 1);
        }
        // Reset so that the next entry captures a fresh state.
        mPlayBackStateOnBeforePipMode = false;
        hld_pip_mode_loader.setVisibility(View.GONE);
    }

    /**
     * A new receiver is created on each entry, and leaving unregisters the current one without
     * clearing the field.
     */
    private void setUpPipModeBroadcastReceiver(boolean shouldRegister) {
        if (mPipMode == null) {
            return;
        }
        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }
        if (shouldRegister) {
            mPipModeReceiver = getPipModeBroadcastReceiver();
            // From Tiramisu on, registerReceiver needs an export flag; the action broadcasts are
            // exported so that the PiP window's PendingIntents reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mPipModeReceiver, new IntentFilter("media_control"), RECEIVER_EXPORTED);
            } else {
                registerReceiver(mPipModeReceiver, new IntentFilter("media_control"));
            }
        } else {
            if (mPipModeReceiver != null) {
                unregisterReceiver(mPipModeReceiver);
            }
        }
    }

    /**
     * A control_type of 1 plays and anything else pauses, including the default 0 when the extra
     * is missing; this path uses the ic_vtn_pip icons.
     */
    private BroadcastReceiver getPipModeBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                if (!"media_control".equals(intent.getAction())) return;
                int value = intent.getIntExtra("control_type", 0);
                if (value != 1) {
                    vtnPipModeVideoOnPause();
                    updatePipModeActions(R.drawable.ic_vtn_pip_play_player, "Play", 1, 1);
                } else {
                    vtnPipModeVideoOnPlay();
                    updatePipModeActions(R.drawable.ic_vtn_pip_pause_player, "Pause", 2, 2);
                }
            }
        };
    }

    /**
     * Registered when a supported widget is set up and unregistered in stopNotificationService,
     * which onDestroy calls.
     */
    private void setUpLockScreenBroadcastReceiver() {
        mLockScreenReceiver = getLockScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLockScreenReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mLockScreenReceiver, filter);
        }
    }

    private BroadcastReceiver getLockScreenBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen on and screen off both start the background service. Only an unlock stops
                // it and resets the PiP action to match the playing state.
                if (intent == null || intent.getAction() == null) return;
                else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    // Screen was just turned on, but not yet unlocked
                    VtnLog.trace("Screen is on but not unlocked");
                    setUpBackGroundPlayerNotification(true);
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // Screen was just turned off
                    VtnLog.trace("Screen is locked");
                    setUpBackGroundPlayerNotification(true);
                } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    // Screen was just unlocked
                    VtnLog.trace("Screen is unlocked");
                    setUpBackGroundPlayerNotification(false);
                    // After unlock, the PiP action is reset to match the listeners' current
                    // playing state.
                    if (isVideoPlaying()) {
                        updatePipModeActions(R.drawable.ic_vtn_pip_pause_player, "Pause", 2, 2);
                    } else {
                        updatePipModeActions(R.drawable.ic_vtn_pip_play_player, "Play", 1, 1);
                    }
                }
            }
        };
    }

    /**
     * Replaces the PiP action list with one action and saves it into mPipMode, so the next PiP
     * entry uses it too; callers pass matching controlType and requestCode values, 1 for Play and
     * 2 for Pause.
     */
    private void updatePipModeActions(int drawableId, String title, int controlType, int requestCode) {
        if (mPipMode == null) {
            return;
        }
        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }
        ArrayList<RemoteAction> actions;
        // This is the PendingIntent that is invoked when a user clicks on the action item.
        // You need to use distinct request codes for play and pause, or the PendingIntent won't
        // be properly updated.
        actions = new ArrayList<>();
        PendingIntent intent =
                PendingIntent.getBroadcast(
                        mContext,
                        requestCode,
                        new Intent("media_control").putExtra("control_type", controlType),
                        PendingIntent.FLAG_IMMUTABLE);
        Icon icon = Icon.createWithResource(mContext, drawableId);
        actions.add(new RemoteAction(icon, title, title, intent));
        // Setting the actions on the shared builder keeps them in later builds, including the one
        // made in vtnEnterPictureInPictureMode.
        mPipMode.setActions(actions);
        // This is how you can update action items (or aspect ratio) for Picture-in-Picture mode.
        // Note this call can happen even when the app is not in PiP mode. In that case, the
        // arguments will be used for at the next call of #enterPictureInPictureMode.
        setPictureInPictureParams(mPipMode.build());
    }

    /**
     * Pushes the current PiP flag to every registered listener.
     */
    private void vtnSetPipModeState() {
        if (mVtnPipModePlayBackListenerMap != null) {
            for (VtnPipModePlayBackListener playBackListener : mVtnPipModePlayBackListenerMap) {
                playBackListener.vtnSetPIPModeState(mIsInPictureInPictureMode);
            }
        }
    }

    /**
     * Tells every listener to play; the playing flag turns true only if at least one listener
     * exists.
     */
    private void vtnPipModeVideoOnPlay() {
        if (mVtnPipModePlayBackListenerMap != null) {
            for (VtnPipModePlayBackListener playBackListener : mVtnPipModePlayBackListenerMap) {
                playBackListener.vtnPIPModeVideOnPlay();
                mIsVideoPlayingOnPipMode = true;
            }
        }
    }

    /**
     * Tells every listener to pause and, when one exists, records that nothing is playing in PiP.
     */
    private void vtnPipModeVideoOnPause() {
        if (mVtnPipModePlayBackListenerMap != null) {
            for (VtnPipModePlayBackListener playBackListener : mVtnPipModePlayBackListenerMap) {
                playBackListener.vtnPIPModeVideOnPause();
                mIsVideoPlayingOnPipMode = false;
            }
        }
    }

    /**
     * Called from onStop; also clears the PiP playing flag when a listener exists.
     */
    private void vtnPipModeVideoOnStop() {
        if (mVtnPipModePlayBackListenerMap != null) {
            for (VtnPipModePlayBackListener playBackListener : mVtnPipModePlayBackListenerMap) {
                playBackListener.vtnPIPModeVideOnStop();
                mIsVideoPlayingOnPipMode = false;
            }
        }
    }

    /**
     * Sent before entering PiP so that no settings menu shows inside the small window.
     */
    private void vtnPIPModeRequestToCloseSettingMenu() {
        if (mVtnPipModePlayBackListenerMap != null) {
            for (VtnPipModePlayBackListener playBackListener : mVtnPipModePlayBackListenerMap) {
                playBackListener.vtnPIPModeRequestToCloseSettingMenu();
            }
        }
    }

    /**
     * Returns the answer of the first listener in the set's iteration order, or false when none is
     * registered.
     */
    private boolean isVideoPlaying() {
        if (mVtnPipModePlayBackListenerMap != null) {
            for (VtnPipModePlayBackListener playBackListener : mVtnPipModePlayBackListenerMap) {
                return playBackListener.isVideoPlaying();
            }
        }
        return false;
    }



    /**
     * The player wrapper's visible rect in window coordinates, used as the initial PiP source rect
     * hint.
     */
    private Rect getSourceRectHint() {
        Rect sourceRectHint = new Rect();
        mContentView.getGlobalVisibleRect(sourceRectHint);
        return sourceRectHint;
    }

    /**
     * true starts and binds the background service if it is not running, and false unbinds and
     * stops it if it is running. Missing context, intent, PiP builder or activity, or a disabled
     * background mode, ends the call first.
     */
    private void setUpBackGroundPlayerNotification(boolean inIsCheckScreenState) {
        if (mContext == null) {
            return;
        }
        if (mPipModeServiceIntent == null) {
            return;
        }
        if (mPipMode == null) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        if (!VtnPipModeUtils.isBackGroundPlayerModeEnabled(mContext)) {
            return;
        }
        // In PiP the action flips to Play even when the inactive-screen check below then returns.
        if (mIsInPictureInPictureMode) {
            updatePipModeActions(R.drawable.exo_icon_play, "Play", 1, 1);
        }
        // Skips start and stop while a PiP entry is in flight or after PiP was left.
        if (!mIsScreenOnActiveMode) {
            return;
        }
        boolean checksIfServiceIsRunning = isServiceRunning(VtnBgPlayerMediaSessionService.class.getName(), mContext);
        if (inIsCheckScreenState) {
            if (!checksIfServiceIsRunning) {
                startService(mPipModeServiceIntent);
                if (getServiceConnection != null) {
                    bindService(mPipModeServiceIntent, getServiceConnection, BIND_AUTO_CREATE);
                    if (VtnPipModeUtils.isPipModeSupport()) {
                        if (mIsInPictureInPictureMode) {
                            updatePipModeActions(R.drawable.exo_icon_play, "Play", 1, 1);
                        }
                    }
                }
            }
        } else {
            // For example, on unlock during PiP with video playing, the service is unbound and
            // stopped and the listeners are told to play again.
            if (checksIfServiceIsRunning) {
                if (getServiceConnection != null) {
                    unbindService(getServiceConnection);
                }
                stopService(mPipModeServiceIntent);
                if (VtnPipModeUtils.isPipModeSupport()) {
                    if (mIsInPictureInPictureMode) {
                        if (mIsVideoPlayingOnPipMode) {
                            vtnPipModeVideoOnPlay();
                        } else {
                            vtnPipModeVideoOnPause();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether the background player service appears among the running services.
     */
    private boolean isNotificationServiceRunning() {
        if (mContext == null) {
            return false;
        }
        return isServiceRunning(VtnBgPlayerMediaSessionService.class.getName(), mContext);
    }

    /**
     * Matches services by class name in ActivityManager's running-service list; a null context,
     * empty name or missing ActivityManager gives false.
     */
    private static boolean isServiceRunning(String serviceClassName, final Context mContext) {
        if (mContext == null) {
            return false;
        }
        if (VtnUtils.isEmptyStr(serviceClassName)) {
            return false;
        }
        final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsInPictureInPictureModeStop = false;
    }

    @Override
    protected void onStop() {
        if (VtnPipModeUtils.isPipModeSupport() && mPipMode != null) {
            mIsInPictureInPictureModeStop = true;
            vtnPipModeVideoOnStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopNotificationService();
        super.onDestroy();
    }

    private void unRegisterLockScreenReceiver() {
        if (mLockScreenReceiver != null) {
            unregisterReceiver(mLockScreenReceiver);
        }
    }

    /**
     * Stops before unbinding; unbinding a connection that was never bound throws
     * IllegalArgumentException, which is caught and logged. The screen receiver is unregistered
     * even if the service was not running.
     */
    public void stopNotificationService() {
        if (mPipModeServiceIntent != null) {
            if (isNotificationServiceRunning()) {
                stopService(mPipModeServiceIntent);
                if (getServiceConnection != null) {
                    try {
                        unbindService(getServiceConnection);
                    } catch (IllegalArgumentException e) {
                        VtnLog.trace("PIP Mode Bg Player Service was not bound");
                    }
                }
            }
        }
        unRegisterLockScreenReceiver();
    }

    @Override
    public void vtnPipBgNotificationOnPlay() {
        vtnPipModeVideoOnPlay();
        if (mIsInPictureInPictureMode) {
            updatePipModeActions(R.drawable.exo_icon_pause, "Pause", 2, 2);
        }
    }

    @Override
    public void vtnPipBgNotificationOnPause() {
        vtnPipModeVideoOnPause();
        if (mIsInPictureInPictureMode) {
            updatePipModeActions(R.drawable.exo_icon_play, "Play", 1, 1);
        }
    }

    @Override
    protected void onResume() {
        if (hld_pip_mode_loader != null) {
            hld_pip_mode_loader.setVisibility(View.GONE);
        }
        mIsScreenOnActiveMode = true;
        super.onResume();
    }

    @Override
    public void onVideoPlaybackCompleted() {
        vtnPipModeVideoOnPause();
        if (mIsInPictureInPictureMode) {
            updatePipModeActions(R.drawable.ic_vtn_pip_play_player, "Play", 1, 1);
        }
    }

    @Override
    protected void onPause() {
        mIsVideoPlayingBeforeBgEnter = isVideoPlaying();
        super.onPause();
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BaseVideoInlinePlayerPageRouteActivityImpl.__PIP_BACKSTACK_INTENT = null;
            super.onVtnNavigationButtonClicked(fragment);
            return;
        }
        // On M and later this ends as the activity count of the last app task with non-null info;
        // below M it stays 1. For example, tasks reporting 3 and then 1 give 1.
        int activityInTaskCount = 1;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
        VtnLog.debug("ERROR_DEBUG: tasks: "+tasks);
        if(tasks!=null && !tasks.isEmpty()) {
            for (ActivityManager.AppTask task : tasks) {
                ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                VtnLog.debug("ERROR_DEBUG: taskInfo: "+taskInfo);
                if (taskInfo != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        VtnLog.debug("ERROR_DEBUG: Number of activities in the task: "+taskInfo.numActivities);
                        activityInTaskCount = taskInfo.numActivities;
                    }
                }
            }
        }
        // With one activity or none left, the stored intent is relaunched instead of navigating,
        // and super is skipped even when the launch fails.
        if (activityInTaskCount <= 1) {
            if (__CAN_USE_PIP_BACKSTACK_INTENT) {
                if (__PIP_BACKSTACK_INTENT != null) {
                    // addFlags changes the shared static intent itself.
                    __PIP_BACKSTACK_INTENT.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    try{
                        startActivity(__PIP_BACKSTACK_INTENT);
                        __PIP_BACKSTACK_INTENT = null;
                        return;
                    } catch(ActivityNotFoundException noActivity) {
                        return;
                    }
                }
            }
            // Without a usable stored intent, the route activity's static is cleared and the base
            // navigation runs.
            BaseVideoInlinePlayerPageRouteActivityImpl.__PIP_BACKSTACK_INTENT = null;
            super.onVtnNavigationButtonClicked(fragment);
        } else {
            BaseVideoInlinePlayerPageRouteActivityImpl.__PIP_BACKSTACK_INTENT = null;
            super.onVtnNavigationButtonClicked(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BaseVideoInlinePlayerPageRouteActivityImpl.__PIP_BACKSTACK_INTENT = null;
            super.onBackPressed();
            return;
        }
        checkAndExecuteBackStackActivity();
    }

    /**
     * Same task-count and relaunch logic as onVtnNavigationButtonClicked, falling back to
     * super.onBackPressed.
     */
    private void checkAndExecuteBackStackActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int activityInTaskCount = 1;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
        VtnLog.debug("ERROR_DEBUG: tasks: "+tasks);
        if(tasks!=null && !tasks.isEmpty()) {
            for (ActivityManager.AppTask task : tasks) {
                ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                VtnLog.debug("ERROR_DEBUG: taskInfo: "+taskInfo);
                if (taskInfo != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        VtnLog.debug("ERROR_DEBUG: Number of activities in the task: "+taskInfo.numActivities);
                        activityInTaskCount = taskInfo.numActivities;
                    }
                }
            }
        }
        if (activityInTaskCount <= 1) {
            if (__CAN_USE_PIP_BACKSTACK_INTENT) {
                if (__PIP_BACKSTACK_INTENT != null) {
                    __PIP_BACKSTACK_INTENT.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    try{
                        startActivity(__PIP_BACKSTACK_INTENT);
                        __PIP_BACKSTACK_INTENT = null;
                        return;
                    } catch(ActivityNotFoundException noActivity) {
                        return;
                    }
                }
            }
            BaseVideoInlinePlayerPageRouteActivityImpl.__PIP_BACKSTACK_INTENT = null;
            super.onBackPressed();
        } else {
            BaseVideoInlinePlayerPageRouteActivityImpl.__PIP_BACKSTACK_INTENT = null;
            super.onBackPressed();
        }
    }

    @Override
    public void onVideoPlaybackSeekToStart() {
        if (mVtnStartOverPlayBackListenerMap != null) {
            for (VtnStartOverPlayBackListener playBackListener : mVtnStartOverPlayBackListenerMap) {
                playBackListener.vtnVideoPlaybackSeekToStart();
            }
        }
    }

    @Override
    public void addVtnStartOverPlayBackListener(VtnStartOverPlayBackListener in_listener) {
        if (in_listener == null) {
            return;
        }
        if (!mVtnStartOverPlayBackListenerMap.contains(in_listener)) {
            mVtnStartOverPlayBackListenerMap.add(in_listener);
        }
    }

    @Override
    public void removeVtnStartOverPlayBackListener(VtnStartOverPlayBackListener in_listener) {
        if (in_listener == null) {
            return;
        }
        if (mVtnStartOverPlayBackListenerMap.contains(in_listener)) {
            mVtnStartOverPlayBackListenerMap.remove(in_listener);
        }
    }

    public boolean isCommentBoxVisibleYN() {
        return mIsCommentBoxVisible;
    }

    /**
     * Forwards an EPG channel switch to the inline player wrapper fragment; the call is ignored
     * when the fragment is absent or the channel id is empty.
     */
    public void updateInlinePlayerForEpg(String inChannelId, String channelTitle, String currentPlayingText, VtnNodeEpgCard currentPlayingCard) {
        VtnVideoInlinePlayerV1WrapperFragment wrapperFragment = (VtnVideoInlinePlayerV1WrapperFragment) getSupportFragmentManager().findFragmentById(R.id.main_video_player_content);
        if (wrapperFragment != null && !VtnUtils.isEmptyStr(inChannelId)) {
            wrapperFragment.triggerPlayerUpdateForEpg(inChannelId, channelTitle, currentPlayingText, currentPlayingCard);
        }
    }

    @Override
    public void refreshCommentBoxUI() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            VtnLiveCommentBoxFragment commentFragment = (VtnLiveCommentBoxFragment) fragmentManager.findFragmentById(R.id.main_comment_box_content);
            if (commentFragment != null) {
                commentFragment.setUpLiveChatBasedOnEPGChannel();
            }
        }
    }
}
