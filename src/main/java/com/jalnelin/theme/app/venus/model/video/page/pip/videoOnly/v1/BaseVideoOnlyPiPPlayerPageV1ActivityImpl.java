/*
 * Hosts a video-only player page that can shrink into an Android picture-in-picture window and
 * keeps the player box at a 16:9 dimension ratio inside its constraint layout. Playback is not
 * controlled here directly: fragments register listeners, and PiP mode changes, the PiP window's
 * remote action broadcasts and the background service's notification callbacks are all fanned out
 * to those listeners. Entering PiP, whether on a user leave hint or an explicit call, records
 * whether video was playing, sets the window's aspect ratio and source rectangle, and asks
 * listeners to close the settings menu. After each state change a single Play or Pause remote
 * action is rebuilt to match. On destroy the background media session service is stopped and
 * unbound, and the activity finishes.
 */
package com.jalnelin.theme.app.venus.model.video.page.pip.videoOnly.v1;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.venus.model.video.page.pip.VtnPipModeUtils;
import com.jalnelin.theme.app.venus.model.video.page.pip.backgroundplayer.VtnBgPlayerMediaSessionService;
import com.jalnelin.theme.app.venus.model.video.page.pip.callback.VtnPipModePlayBackListener;
import com.jalnelin.theme.app.venus.model.video.page.pip.callback.VtnPipModePlayBackProvider;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnAppPlayerFragmentCallback;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnPlayerStartOverCallBack;
import com.jalnelin.theme.app.venus.model.video.player.callback.startover.VtnStartOverPlayBackListener;
import com.jalnelin.theme.app.venus.model.video.player.callback.startover.VtnStartOverPlayBackProvider;
import com.jalnelin.utils.VtnUiController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BaseVideoOnlyPiPPlayerPageV1ActivityImpl extends BaseCompositeListActivityImpl implements VtnUiController, VtnAppPlayerFragmentCallback, VtnPipModePlayBackProvider, VtnBgPlayerMediaSessionService.PlayBacksListener, VtnStartOverPlayBackProvider, VtnPlayerStartOverCallBack {

    private ConstraintLayout mConstraintLayoutMain;
    private View mConstraintLayoutChild;
    /**
     * Listeners that own the actual player; all PiP play, pause, stop and state calls loop over
     * this set, and being a set it holds each listener at most once.
     */
    private final HashSet<VtnPipModePlayBackListener> mVtnPipModePlayBackListenerMap = new HashSet<>();
    private final HashSet<VtnStartOverPlayBackListener> mVtnStartOverPlayBackListenerMap = new HashSet<>();
    /**
     * Null when PiP is unsupported; most PiP methods return early on null, so the builder's
     * existence doubles as the PiP-enabled switch.
     */
    private PictureInPictureParams.Builder mPipMode;
    private boolean mIsInPictureInPictureMode = false;
    private View mContentView;
    private boolean isPipAutoEnterEnabled = false;
    private ViewGroup viewGroup = null;
    private BroadcastReceiver mLockScreenReceiver, mPipModeReceiver;
    private VtnBgPlayerMediaSessionService mPipModeService;
    private Intent mPipModeServiceIntent;
    private VtnVideoData mVtnVideoData;
    private VtnHybridDetailWidget mVtnHybridDetailWidget;
    /**
     * The first flag is captured just before entering PiP. The second tracks the last play or
     * pause sent to listeners while in PiP, and decides whether play resumes on leaving PiP.
     */
    private boolean mPlayBackStateOnBeforePipMode = false, mIsVideoPlayingOnPipMode = false;
    /**
     * Captured in onPause and handed to the background service once it connects.
     */
    private boolean mIsVideoPlayingBeforeBgEnter = false;
    private boolean mIsScreenOnActiveMode = true, mIsUserLeaveHint = false;
    private boolean mCanPlayVideoYN = true;

    @Override
    protected View getVtnContentView(ViewGroup parentView) {
        // attachToRoot is false, so parentView only supplies layout params and the caller attaches
        // the view.
        return getLayoutInflater().inflate(R.layout.vtn_video_only_player_page_v1, parentView, false);
    }

    @Override
    protected View getVtnHeaderView(ViewGroup parentView) {
        return null;
    }

    @Override
    protected View getVtnFooterView(ViewGroup parentView) {
        return getLayoutInflater().inflate(R.layout.vtn_dummy_footer_fragment, parentView, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parentView) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigChanges(newConfig);
    }

    /**
     * Hides the system bars in PiP and in landscape; portrait outside PiP leaves them as they are.
     */
    private void handleConfigChanges(@NonNull Configuration newConfig) {

        if (mIsInPictureInPictureMode) {
            hideVtnSystemUI();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
            hideVtnSystemUI();
        }

    }

    /**
     * Does nothing until setupVtnView has found the player wrapper. In PiP the bar flags are
     * skipped, but the 16:9 ratio is still reapplied.
     */
    protected void hideVtnSystemUI() {

        if (null != mContentView) {
            int visibility;
            View decorView = getWindow().getDecorView();

            // SYSTEM_UI_FLAG_IMMERSIVE exists from KitKat on, so older releases get the same flags
            // without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (!mIsInPictureInPictureMode) {
                decorView.setSystemUiVisibility(visibility);
            }

            updateVtnVideoPageContentUI();
        }
    }

    @Override
    protected void setupVtnView() {
        super.setupVtnView();

        // Auto-enter turns on when the remote config allows it; otherwise it falls back to the app
        // resource flag, so either source alone can enable it. Nothing changes when the config
        // comes back null.
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig baseApiConfig) {
                if (null != baseApiConfig) {
                    isPipAutoEnterEnabled = VtnBaseApiConfig.canPipPlayerAutoEnterYN(mContext);
                    if (!isPipAutoEnterEnabled) {
                        isPipAutoEnterEnabled = mContext.getResources().getBoolean(R.bool.vtn_can_pip_mode_auto_enter_enabled);
                    }
                }
            }
        });

        mConstraintLayoutMain = findViewById(R.id.vtn_constraint_layout_player);
        mConstraintLayoutChild = findViewById(R.id.vtn_ratio_vtn_constraint_layout_child);
        mContentView = findViewById(R.id.vtn_player_fragment_wrapper);

        if (VtnPipModeUtils.isPipModeSupport()) {

            // The builder reads isPipAutoEnterEnabled here, so auto-enter is true on it only if
            // the config callback above has already run by this point.
            mPipMode = new PictureInPictureParams.Builder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Auto-enter and seamless resize are Android 12 (S) options and are set only
                // there.
                mPipMode.setAutoEnterEnabled(isPipAutoEnterEnabled);
                mPipMode.setSeamlessResizeEnabled(false);
            }
            mPipMode.build();

        }

        // Kept so stopNotificationService can stop the same service component later.
        mPipModeServiceIntent = new Intent(mContext, VtnBgPlayerMediaSessionService.class);
    }

    private void updateVtnVideoPageContentUI() {

        if (null == mConstraintLayoutChild) {
            return;
        }

        // The W prefix makes ConstraintLayout derive the child's width from its height at 16:9.
        String aspectRatioStr = "W,16:9";

        ConstraintSet constraintSet = new ConstraintSet();
        // The set is cloned from the live layout so only the child's ratio changes before it is
        // applied back.
        constraintSet.clone(mConstraintLayoutMain);
        constraintSet.setDimensionRatio(mConstraintLayoutChild.getId(), aspectRatioStr);
        constraintSet.applyTo(mConstraintLayoutMain);


    }

    @Override
    public void showVtnUiView() {

    }

    @Override
    public void hideVtnUiView() {
        hideVtnSystemUI();
    }

    @Override
    public void onPlayerBackPressed() {
        finish();
        VtnAppAnimation.overridePendingTransition(this);
    }

    @Override
    public boolean canShowPlayerHeaderViewInPortrait() {
        return false;
    }

    @Override
    public boolean canShowPlayerHeaderTitleInPortrait() {
        return false;
    }

    @Override
    public boolean canShowPlayerViewInPortrait() {
        return false;
    }

    @Override
    public void addVtnPipModeListener(VtnPipModePlayBackListener playBackListener) {
        if (null == playBackListener) {
            return;
        }

        if (!mVtnPipModePlayBackListenerMap.contains(playBackListener)) {
            mVtnPipModePlayBackListenerMap.add(playBackListener);
        }
    }

    @Override
    public void removeVtnPipModeListener(VtnPipModePlayBackListener playBackListener) {
        if (null == playBackListener) {
            return;
        }
        if (mVtnPipModePlayBackListenerMap.contains(playBackListener)) {
            mVtnPipModePlayBackListenerMap.remove(playBackListener);
        }
    }

    /**
     * Unlike onUserLeaveHint, this also checks that the device reports the PiP system feature
     * before entering.
     */
    public void checkAndEnterPipPlayerMode() {

        VtnLog.trace("checkAndEnterPipPlayerMode");

        if (null == mPipMode) {
            return;
        }
        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }

        /*Check if the device support PIP MODE*/
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            vtnEnterPictureInPictureMode();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        VtnLog.trace("onUserLeaveHint");
        // The flag is set even when PiP is unavailable, and onResume clears it again.
        mIsUserLeaveHint = true;

        if (null == mPipMode) {
            return;
        }
        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }

        // The user leaving the app, for example with Home, shrinks the player into PiP when video
        // may play.
        if (mCanPlayVideoYN) {
            vtnEnterPictureInPictureMode();
        }
    }

    private void vtnEnterPictureInPictureMode() {

        if (null == mPipMode) {
            return;
        }

        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }

        if (null == mConstraintLayoutChild) {
            return;
        }

        // Uses the child's current pixel size, so a 1920 by 1080 box gives a 1920:1080 ratio,
        // which is 16:9.
        Rational aspectRatio = new Rational(mConstraintLayoutChild.getWidth(), mConstraintLayoutChild.getHeight());
        VtnLog.trace("Vtn Player Enter to PIP Mode");

        mIsScreenOnActiveMode = false;

        // Snapshotted before the system switches mode; onPictureInPictureModeChanged uses it to
        // decide whether to keep playing inside the window.
        mPlayBackStateOnBeforePipMode = isVideoPlaying();

        mPipMode.setAspectRatio(aspectRatio).build();
        // Tells the system which screen area the PiP window animates from; see getSourceRectHint.
        mPipMode.setSourceRectHint((getSourceRectHint()));

        // Settings menus are closed first so they do not remain inside the small window.
        vtnPIPModeRequestToCloseSettingMenu();
        enterPictureInPictureMode(mPipMode.build());
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The two-argument superclass callback exists only from Android O, so older releases
            // skip it.
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }

        mIsInPictureInPictureMode = isInPictureInPictureMode;
        VtnLog.trace("PIP Mode Changed", String.valueOf(mIsInPictureInPictureMode));
        VtnLog.trace("PIP Mode Configuration", String.valueOf(newConfig.orientation));

        // Listeners learn the new mode before playback is resumed or paused below.
        vtnSetPipModeState();

        handleConfigChanges(newConfig);
        // The action receiver is registered on entering PiP and unregistered on leaving.
        setUpPipModeBroadcastReceiver(mIsInPictureInPictureMode);
        if (mIsInPictureInPictureMode) {
            mIsScreenOnActiveMode = true;
        } else {
            mIsScreenOnActiveMode = false;
        }

        // Three cases: entering PiP after playing, leaving PiP while PiP playback was on, or
        // anything else, which pauses. Entering with playback before PiP, for example, plays and
        // shows a Pause action.
        if (mIsInPictureInPictureMode && mPlayBackStateOnBeforePipMode) {
            vtnPipModeVideoOnPlay();
            updatePipModeActions(R.drawable.exo_icon_pause, "Pause", 2, 2);
        } else if (!mIsInPictureInPictureMode && mIsVideoPlayingOnPipMode) {
            vtnPipModeVideoOnPlay();
            updatePipModeActions(R.drawable.exo_icon_pause, "Pause", 2, 2);
        } else {
            vtnPipModeVideoOnPause();
            updatePipModeActions(R.drawable.exo_icon_play, "Play", 1, 1);
        }
    }

    private void setUpPipModeBroadcastReceiver(boolean canRegister) {

        if (null == mPipMode) {
            return;
        }

        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }

        if (canRegister) {
            this.mPipModeReceiver = getPipModeBroadcastReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 (TIRAMISU) a runtime receiver must declare its exported state;
                // it is marked exported here so the PiP window's action broadcasts can reach it.
                registerReceiver(this.mPipModeReceiver, new IntentFilter("media_control"), Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(mPipModeReceiver, new IntentFilter("media_control"));
            }
        } else {
            if (mPipModeReceiver != null) {
                unregisterReceiver(mPipModeReceiver);
            }
        }
    }

    private BroadcastReceiver getPipModeBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents with the media_control action are handled.
                if (intent == null || !"media_control".equals(intent.getAction())) {
                    return;
                }
                // Code 1 means play; any other value, including the default 0 when the extra is
                // missing, pauses. Tapping Play sends 1, so playback starts and the window shows
                // Pause with code 2; tapping that sends 2, which pauses and shows Play with code
                // 1.
                final int control = intent.getIntExtra("control_type", 0);
                if (control != 1) {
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
     * Replaces the PiP window's actions with exactly one button. The eventCode becomes the
     * broadcast's control_type, and requestCode keeps the Play and Pause pending intents distinct.
     */
    private void updatePipModeActions(int icon, String eventTitle, int eventCode, int requestCode) {

        if (null == mPipMode) {
            return;
        }
        if (!VtnPipModeUtils.isPipModeSupport()) {
            return;
        }

        final ArrayList<RemoteAction> actions = new ArrayList<>();

        PendingIntent intent = PendingIntent.getBroadcast(
                mContext, requestCode,
                new Intent("media_control").putExtra("control_type", eventCode),
                PendingIntent.FLAG_IMMUTABLE);

        Icon newIcon = Icon.createWithResource(mContext, icon);

        actions.add(new RemoteAction(newIcon, eventTitle, eventTitle, intent));

        mPipMode.setActions(actions);
        // Pushes the new actions to a window that is already open, without re-entering PiP.
        setPictureInPictureParams(mPipMode.build());

    }

    private void vtnSetPipModeState() {

        if (mVtnPipModePlayBackListenerMap != null) {
            for (VtnPipModePlayBackListener playBackListener : mVtnPipModePlayBackListenerMap) {
                playBackListener.vtnSetPIPModeState(mIsInPictureInPictureMode);
            }
        }

    }

    /**
     * mIsVideoPlayingOnPipMode is set inside the loop, so with no listeners registered the flag
     * keeps its previous value.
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
     * As in the play case, the flag is cleared only when at least one listener exists.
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
     * Called from onStop; like the pause case, it clears the PiP playing flag only when a listener
     * exists.
     */
    private void vtnPipModeVideoOnStop() {
        if (mVtnPipModePlayBackListenerMap != null) {
            for (VtnPipModePlayBackListener playBackListener : mVtnPipModePlayBackListenerMap) {
                playBackListener.vtnPIPModeVideOnStop();
                mIsVideoPlayingOnPipMode = false;
            }
        }
    }

    private void vtnPIPModeRequestToCloseSettingMenu() {
        if (mVtnPipModePlayBackListenerMap != null) {
            for (VtnPipModePlayBackListener playBackListener : mVtnPipModePlayBackListenerMap) {
                playBackListener.vtnPIPModeRequestToCloseSettingMenu();
            }
        }
    }

    /**
     * Returns the answer of whichever listener the set yields first, or false when there are none.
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
     * Maps the child's drawing rectangle into viewGroup's coordinates. While viewGroup is null the
     * result is an empty 0,0,0,0 rectangle.
     */
    private Rect getSourceRectHint() {
        int left = 0, top = 0, right = 0, bottom = 0;
        Rect rect = new Rect();

        if (viewGroup != null) {
            if (mConstraintLayoutChild != null) {
                mConstraintLayoutChild.getDrawingRect(rect);
                viewGroup.offsetDescendantRectToMyCoords(mConstraintLayoutChild, rect);
                top = rect.top;
                left = rect.left;
                right = rect.right;
                bottom = rect.bottom;
            }
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Checked before stopping so stopService and unbindService run only while the service appears
     * in the running list.
     */
    private boolean isNotificationServiceRunning() {
        if (mContext == null) {
            return false;
        }
        return isServiceRunning(VtnBgPlayerMediaSessionService.class.getName(), mContext);
    }

    static private boolean isServiceRunning(final String name, final Context context) {
        if (context == null) {
            return false;
        }
        if (VtnUtils.isEmptyStr(name)) {
            return false;
        }
        final ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service entry; the result is matched by class
        // name.
        final List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(Integer.MAX_VALUE);

        for (@NonNull final ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
            final String serviceName = runningServiceInfo.service.getClassName();
            if (name.equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        // Listeners are stopped only when PiP is supported and the builder exists; otherwise
        // onStop just defers to the superclass.
        if (VtnPipModeUtils.isPipModeSupport() && null != mPipMode) {
            vtnPipModeVideoOnStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the service and unregisters receivers before the activity is torn down.
        stopNotificationService();
        super.onDestroy();
    }

    private void unRegisterLockScreenReceiver() {
        if (mLockScreenReceiver != null) {
            this.unregisterReceiver(this.mLockScreenReceiver);
        }
        // The activity finishes here even when no lock screen receiver was registered.
        finish();
    }

    public void stopNotificationService() {
        if (mPipModeServiceIntent != null && isNotificationServiceRunning()) {
            stopService(mPipModeServiceIntent);

            if (getServiceConnection != null) {
                try {
                    unbindService(getServiceConnection);
                } catch (IllegalArgumentException e) {
                    VtnLog.trace("PIP Mode Bg Player Service was not bound");
                }
            }
        }

        // Runs whether or not the service was running, so the activity always finishes on this
        // path.
        unRegisterLockScreenReceiver();
    }

    /**
     * Once bound, gives the service a reference back to this page and the current video's title,
     * thumbnail and prior playing state.
     */
    private ServiceConnection getServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VtnLog.trace("PIP Mode Bg Player Service connected");
            VtnBgPlayerMediaSessionService.LocalBinder inlineBinder = (VtnBgPlayerMediaSessionService.LocalBinder) service;
            mPipModeService = inlineBinder.getServiceInstance();    //Get instance of your service!
            mPipModeService.setInlinePlayerPIPPage(BaseVideoOnlyPiPPlayerPageV1ActivityImpl.this);
            String title = "", thumbURL = "";
            // Video data is preferred over the hybrid widget for both title and thumbnail; with
            // neither present both stay empty strings.
            if (null != mVtnVideoData) {
                title = mVtnVideoData.getTitle();
            } else if (null != mVtnHybridDetailWidget) {
                title = mVtnHybridDetailWidget.getTitle();
            }
            if (null != mVtnVideoData) {
                thumbURL = mVtnVideoData.getThumb3x4_w150();
            } else if (null != mVtnHybridDetailWidget) {
                thumbURL = mVtnHybridDetailWidget.getThumb_r3x4_w150();
            }
            // The title goes through HTML formatting before display, and
            // mIsVideoPlayingBeforeBgEnter comes from the last onPause.
            mPipModeService.setCurrentPlayingVideoDetails(VtnUtils.formatHTML(title), thumbURL, mIsVideoPlayingBeforeBgEnter);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            VtnLog.trace("PIP Mode Bg Player Service disconnected");
            // Dropped so nothing keeps using a service that has gone away.
            mPipModeService = null;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
        // Returning to the foreground clears the leave hint and marks the screen active again.
        mIsUserLeaveHint = false;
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
        // Recorded before the superclass pauses, while the player can still report whether it was
        // playing.
        mIsVideoPlayingBeforeBgEnter = isVideoPlaying();
        super.onPause();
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
    public void addVtnStartOverPlayBackListener(VtnStartOverPlayBackListener playBackListener) {
        if (null == playBackListener) {
            return;
        }
        if (!mVtnStartOverPlayBackListenerMap.contains(playBackListener)) {
            mVtnStartOverPlayBackListenerMap.add(playBackListener);
        }
    }

    @Override
    public void removeVtnStartOverPlayBackListener(VtnStartOverPlayBackListener playBackListener) {
        if (null == playBackListener) {
            return;
        }
        if (mVtnStartOverPlayBackListenerMap.contains(playBackListener)) {
            mVtnStartOverPlayBackListenerMap.remove(playBackListener);
        }
    }
}
