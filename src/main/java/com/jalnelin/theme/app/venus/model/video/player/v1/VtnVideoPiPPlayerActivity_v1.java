/*
 * Adds picture-in-picture and background-notification playback on top of the base player activity.
 * onCreate builds the PiP parameters: a 16:9 ratio, a source-rect hint taken from the content
 * view, and an auto-enter flag read from config. It also registers a receiver for screen on,
 * screen off and unlock. Entering PiP records whether video was playing.
 * onPictureInPictureModeChanged then registers a "media_control" receiver and swaps in a single
 * Play or Pause RemoteAction, and that action's broadcast returns to the same receiver. Screen on
 * or off starts and binds the media-session service, and unlock unbinds and stops it. finish()
 * reads mBackstackLost to relaunch a back-stack or home intent.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.page.pip.VtnPipModeUtils;
import com.jalnelin.theme.app.venus.model.video.page.pip.backgroundplayer.VtnBgPlayerMediaSessionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @noinspection ALL
 */
public abstract class VtnVideoPiPPlayerActivity_v1
  extends VtnBaseVideoPiPPlayerActivity_v1
  implements VtnBgPlayerMediaSessionService.PlayBacksListener {

  private View mContentView = null;
  private PictureInPictureParams.Builder mPipMode;
  private BroadcastReceiver mPipModeReceiver;
  private VtnBgPlayerMediaSessionService mPipModeService;
  private Intent mPipModeServiceIntent;
  private BroadcastReceiver mLockScreenReceiver;

  /**
   * Mirrors the last value passed to onPictureInPictureModeChanged, and gates UI flags, action
   * updates and the notification handling.
   */
  private boolean mIsInPictureInPictureMode = false;
  /**
   * True from onStop until the next onStart, so a PiP exit that follows a stop is not counted as
   * an expand.
   */
  private boolean mIsInPictureInPictureModeStop = false;
  private boolean isPipAutoEnterEnabled = false;
  private ViewGroup viewGroup = null;
  /**
   * Play state captured just before entering PiP; it decides whether PiP starts with play or
   * pause.
   */
  private boolean mPlayBackStateOnBeforePipMode = false;
  /**
   * Tracks every play or pause issued through the PiP helpers. On leaving PiP, and when the
   * notification service is stopped, the player is restored from it.
   */
  private boolean mIsVideoPlayingOnPipMode = false;
  /**
   * Captured in onPause and handed to the service when it connects, so the notification starts in
   * the matching state.
   */
  private boolean mIsVideoPlayingBeforeBgEnter = false;

  /**
   * Only read in the shown code. When false it blocks automatic PiP on leave-hint and all
   * background-notification setup.
   */
  private boolean mCanPlayVideoYN = true;
  /**
   * Set when PiP is left without a stop, and never cleared here. Once set, every finish() removes
   * the task and relaunches a screen.
   */
  private boolean mBackstackLost = false;

  /**
   * On connect, keeps the service, registers this activity as its playback listener and sends the
   * title and prior play state. A null intent gives an empty title, while a missing extra becomes
   * the text "null" through String.valueOf.
   */
  private ServiceConnection getServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      VtnLog.trace("PIP Mode Bg Player Service connected");
      mPipModeService = ((VtnBgPlayerMediaSessionService.LocalBinder) binder).getServiceInstance();
      mPipModeService.setInlinePlayerPIPPage(VtnVideoPiPPlayerActivity_v1.this);
      String videoTitle = getIntent() != null
        ? String.valueOf(getIntent().getStringExtra("vtn_video_title"))
        : "";
      mPipModeService.setCurrentPlayingVideoDetails(
        VtnUtils.formatHTML(videoTitle),
        "",
        mIsVideoPlayingBeforeBgEnter
      );
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      VtnLog.trace("PIP Mode Bg Player Service disconnected");
      mPipModeService = null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContentView = findViewById(R.id.vtn_video_player_page_hld);
    handleConfigChanges(getResources().getConfiguration());

    // The flag is written only in this callback. A remote value of false falls back to the boolean
    // resource.
    VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
      @Override
      public void onConfig(VtnBaseApiConfig configData) {
        if (configData != null) {
          isPipAutoEnterEnabled = VtnBaseApiConfig.canPipPlayerAutoEnterYN(mContext);
          if (isPipAutoEnterEnabled == false) {
            isPipAutoEnterEnabled =
              mContext.getResources().getBoolean(R.bool.vtn_can_pip_mode_auto_enter_enabled);
          }
          VtnLog.debug("PIP: isPipAutoEnterEnabled: " + isPipAutoEnterEnabled);
        }
      }
    });

    if (VtnPipModeUtils.isPipModeSupport()) {
      mPipMode = new PictureInPictureParams.Builder();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Uses the flag's value at this moment, and nothing else in this class applies the flag to
        // mPipMode again.
        mPipMode.setAutoEnterEnabled(isPipAutoEnterEnabled);
        mPipMode.setSeamlessResizeEnabled(false);
      }
      mPipMode.setAspectRatio(new Rational(16, 9));
      // Before the first layout the hint may be empty; the layout listener below sends a fresh one
      // after each layout.
      mPipMode.setSourceRectHint(getSourceRectHint());
      setPictureInPictureParams(mPipMode.build());
    }

    // Created before the lock-screen receiver is registered, because that receiver's handler
    // returns early while this intent is null.
    mPipModeServiceIntent = new Intent(mContext, VtnBgPlayerMediaSessionService.class);
    setUpLockScreenBroadcastReceiver();
    mContentView.addOnLayoutChangeListener(mOnLayoutChangeListener);
  }

  /**
   * Recomputes the hint from the content view's visible rect on each layout. It uses a new
   * builder, so mPipMode keeps its own hint and actions.
   */
  private final View.OnLayoutChangeListener mOnLayoutChangeListener =
    (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
      Rect sourceRectHint = new Rect();
      mContentView.getGlobalVisibleRect(sourceRectHint);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        setPictureInPictureParams(
          new PictureInPictureParams.Builder().setSourceRectHint(sourceRectHint).build()
        );
      }
    };

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    handleConfigChanges(newConfig);
  }

  /**
   * Landscape sets fullscreen and hides system UI, and portrait clears it and shows system UI.
   * Other orientations leave both unchanged. In PiP the hide call applies no flags, so only the
   * player resume takes effect, and that resume runs on every call.
   */
  private void handleConfigChanges(Configuration newConfig) {
    VtnLog.d("handleConfigChanges start");
    if (mIsInPictureInPictureMode) {
      hideVtnSystemUI();
    } else {
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        misVtnVideoInFullscreen = true;
        VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
        hideVtnSystemUI();
      } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        misVtnVideoInFullscreen = false;
        VtnLog.d("handleConfigChanges: ORIENTATION_PORTRAIT");
        showVtnSystemUI();
      }
    }
    if (mPlayer != null) {
      mPlayer.onResume();
    }
  }

  /**
   * Does nothing before mContentView is found or while in PiP. On KITKAT and later, IMMERSIVE is
   * added to the same five flags.
   */
  @Override
  protected void hideVtnSystemUI() {
    if (mContentView != null) {
      final View rootView = getWindow().getDecorView();
      int uiOptions = 0;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
      } else {
        uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
      }
      if (mIsInPictureInPictureMode) {} else {
        rootView.setSystemUiVisibility(uiOptions);
      }
    }
  }

  private void showVtnSystemUI() {
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }

  private Rect getSourceRectHint() {
    Rect sourceRectHint = new Rect();
    mContentView.getGlobalVisibleRect(sourceRectHint);
    return sourceRectHint;
  }

  /**
   * Same guards as onUserLeaveHint, except that mCanPlayVideoYN is not checked, so a player
   * request can enter PiP even when leave-hint entry is blocked.
   */
  public void checkAndEnterPipPlayerMode() {
    VtnLog.trace("checkAndEnterPipPlayerMode");
    if (mPipMode == null) {
      return;
    }
    if (!VtnPipModeUtils.isPipModeSupport()) {
      return;
    }
    if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
      vtnEnterPictureInPictureMode();
    }
  }

  @Override
  protected void onUserLeaveHint() {
    VtnLog.trace("onUserLeaveHint");
    super.onUserLeaveHint();
    if (mPipMode == null) {
      return;
    }
    if (!VtnPipModeUtils.isPipModeSupport()) {
      return;
    }
    if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
      if (mCanPlayVideoYN) {
        vtnEnterPictureInPictureMode();
      }
    }
  }

  /**
   * The play state must be captured before entering, because onPictureInPictureModeChanged reads
   * it to choose the first action.
   */
  private void vtnEnterPictureInPictureMode() {
    if (mPipMode == null) {
      return;
    }
    if (!VtnPipModeUtils.isPipModeSupport()) {
      return;
    }
    VtnLog.trace("Vtn Player Enter to PIP Mode");
    mPlayBackStateOnBeforePipMode = isVideoPlaying();
    vtnPIPModeRequestToCloseSettingMenu();
    // The built params include the latest action and the auto-enter setting from mPipMode.
    enterPictureInPictureMode(mPipMode.build());
  }

  @Override
  public void onPictureInPictureModeChanged(
    boolean isInPictureInPictureMode,
    Configuration newConfig
  ) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }
    mIsInPictureInPictureMode = isInPictureInPictureMode;
    vtnSetPIPModeState(mIsInPictureInPictureMode);

    VtnLog.trace("PIP Mode Changed", String.valueOf(isInPictureInPictureMode));
    VtnLog.trace("PIP Mode Configuration", String.valueOf(newConfig.orientation));

    // Runs after the mode flag is stored, so handleConfigChanges sees the new PiP state.
    handleConfigChanges(newConfig);
    setUpPipModeBroadcastReceiver(mIsInPictureInPictureMode);
    // Leaving PiP without onStop having run first means the PiP window was expanded back to full
    // screen. finish() then rebuilds the back stack. onStart clears the flag again.
    if (!mIsInPictureInPictureMode && !mIsInPictureInPictureModeStop) {
      mBackstackLost = true;
    }
    // On entry, the state from before PiP decides. On exit, toggles made inside PiP decide. For
    // example, if video was playing, then the user taps Pause in PiP and expands, the video stays
    // paused with a Play action.
    if (mIsInPictureInPictureMode) {
      if (mPlayBackStateOnBeforePipMode) {
        vtnPipModeVideoOnPlay();
        updatePipModeActions(R.drawable.exo_icon_pause, "Pause", 2, 2);
      } else {
        vtnPipModeVideoOnPause();
        updatePipModeActions(R.drawable.exo_icon_play, "Play", 1, 1);
      }
    } else {
      if (mIsVideoPlayingOnPipMode == true) {
        vtnPipModeVideoOnPlay();
        updatePipModeActions(R.drawable.exo_icon_pause, "Pause", 2, 2);
      } else {
        vtnPipModeVideoOnPause();
        updatePipModeActions(R.drawable.exo_icon_play, "Play", 1, 1);
      }
    }
  }

  /**
   * Registers a fresh receiver on each PiP entry and unregisters on exit. On API 33 and later the
   * receiver is registered as exported.
   */
  private void setUpPipModeBroadcastReceiver(boolean isInPictureInPictureMode) {
    if (mPipMode == null) {
      return;
    }
    if (!VtnPipModeUtils.isPipModeSupport()) {
      return;
    }
    if (isInPictureInPictureMode) {
      mPipModeReceiver = getPipModeBroadcastReceiver();
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
   * control_type 1 means play; any other value, including a missing extra (0), means pause. The
   * Play action sends 1 and the Pause action sends 2.
   */
  private BroadcastReceiver getPipModeBroadcastReceiver() {
    return new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if ((intent != null) && (Objects.equals(intent.getAction(), "media_control"))) {
          if (intent.getIntExtra("control_type", 0) != 1) {
            vtnPipModeVideoOnPause();
            updatePipModeActions(R.drawable.ic_vtn_pip_play_player, "Play", 1, 1);
          } else {
            vtnPipModeVideoOnPlay();
            updatePipModeActions(R.drawable.ic_vtn_pip_pause_player, "Pause", 2, 2);
          }
        }
      }
    };
  }

  /**
   * Registered once in onCreate; stopNotificationService unregisters it from onDestroy.
   */
  private void setUpLockScreenBroadcastReceiver() {
    mLockScreenReceiver = getLockScreenBroadcastReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    registerReceiver(mLockScreenReceiver, filter);
  }

  /**
   * Screen on and screen off both request the service, and only ACTION_USER_PRESENT (unlock) stops
   * it. A null intent or action is ignored.
   */
  private BroadcastReceiver getLockScreenBroadcastReceiver() {
    return new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent != null) {
          if (intent.getAction() == null) {
            return;
          }
        } else {
          return;
        }
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
          // Screen is on but not unlocked (if any locking mechanism present)
          VtnLog.trace("Screen is on but not unlocked");
          setUpBackGroundPlayerNotification(true);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
          // Screen is locked
          VtnLog.trace("Screen is locked");
          setUpBackGroundPlayerNotification(true);
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
          // Screen is unlocked
          VtnLog.trace("Screen is unlocked");
          setUpBackGroundPlayerNotification(false);
        }
      }
    };
  }

  /**
   * Builds a one-action list. requestCode is passed in alongside eventCode: with FLAG_IMMUTABLE
   * and no update flag, an existing PendingIntent for a request code keeps its first extras. Every
   * call pairs each request code with its own event code (1 with 1, 2 with 2), so the extras stay
   * consistent.
   */
  private void updatePipModeActions(
    int iconResId,
    String title,
    int eventCode,
    int requestCode
  ) {
    if (mPipMode == null) {
      return;
    }
    if (!VtnPipModeUtils.isPipModeSupport()) {
      return;
    }
    final ArrayList<RemoteAction> actions = new ArrayList<>();
    final PendingIntent intent = PendingIntent.getBroadcast(
      mContext,
      requestCode,
      new Intent("media_control").putExtra("control_type", eventCode),
      PendingIntent.FLAG_IMMUTABLE
    );
    final Icon icon = Icon.createWithResource(mContext, iconResId);
    actions.add(new RemoteAction(icon, title, title, intent));
    // Stored in mPipMode too, so a later enterPictureInPictureMode call carries this action.
    mPipMode.setActions(actions);
    setPictureInPictureParams(mPipMode.build());
  }

  private void vtnPipModeVideoOnPlay() {
    if (mPlayer != null) {
      mPlayer.start();
    }
    mIsVideoPlayingOnPipMode = true;
  }

  /**
   * Unlike the stop variant, this also shows the player's UI view.
   */
  private void vtnPipModeVideoOnPause() {
    if (mPlayer != null) {
      mPlayer.pause();
      showVtnUiView();
    }
    mIsVideoPlayingOnPipMode = false;
  }

  /**
   * Used from onStop: pauses without touching the UI.
   */
  private void vtnPipModeVideoOnStop() {
    if (mPlayer != null) {
      mPlayer.pause();
    }
    mIsVideoPlayingOnPipMode = false;
  }

  private void vtnPIPModeRequestToCloseSettingMenu() {
    if (mPlayer != null) {
      mPlayer.requestForCloseSettingsMenu();
    }
  }

  /**
   * Derived from the last event string, and defaults to playing. Null, empty, unknown events and
   * strings containing neither "video" nor "ad" all return true. For example, "ad_pause" returns
   * false, while "video_start" returns true. Strings containing "video" are checked only against
   * the video events.
   */
  private boolean isVideoPlaying() {
    if (mVideoEvent != null) {
      if (!VtnUtils.isEmptyStr(mVideoEvent)) {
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
    }
    return true;
  }

  /**
   * true starts and binds the service only if it is not already running; false unbinds and stops
   * it only if it is running. In PiP, the action is first reset to Play. After a stop, the player
   * is restored from mIsVideoPlayingOnPipMode.
   */
  private void setUpBackGroundPlayerNotification(boolean isRunning) {
    if (mContext == null) {
      return;
    }
    if (mPipModeServiceIntent == null) {
      return;
    }
    if (!mCanPlayVideoYN) {
      return;
    }
    if (mPipMode == null) {
      return;
    }
    if (mIsInPictureInPictureMode) {
      updatePipModeActions(R.drawable.exo_icon_play, "Play", 1, 1);
    }
    boolean isServiceRunning = isServiceRunning(
      VtnBgPlayerMediaSessionService.class.getName(),
      mContext
    );
    if (isRunning) {
      if (!isServiceRunning) {
        startService(mPipModeServiceIntent);
        if (getServiceConnection != null) {
          bindService(mPipModeServiceIntent, getServiceConnection, Context.BIND_AUTO_CREATE);
          if (VtnPipModeUtils.isPipModeSupport()) {
            if (mIsInPictureInPictureMode) {
              updatePipModeActions(R.drawable.exo_icon_play, "Play", 1, 1);
            }
          }
        }
      }
    } else {
      if (isServiceRunning) {
        if (getServiceConnection != null) {
          unbindService(getServiceConnection);
        }
        stopService(mPipModeServiceIntent);
        if (VtnPipModeUtils.isPipModeSupport()) {
          if (mIsInPictureInPictureMode) {
            if (mIsVideoPlayingOnPipMode) {
              vtnPipModeVideoOnPlay();
              updatePipModeActions(R.drawable.exo_icon_pause, "Pause", 2, 2);
            } else {
              vtnPipModeVideoOnPause();
            }
          }
        }
      }
    }
  }

  private boolean isNotificationServiceRunning() {
    if (mContext == null) {
      return false;
    }
    return isServiceRunning(VtnBgPlayerMediaSessionService.class.getName(), mContext);
  }

  /**
   * Scans running services for an exact class-name match; Integer.MAX_VALUE means no limit on the
   * list length. On API 26 and later, the platform returns only the caller's own services, which
   * is enough here. An empty class name or a missing ActivityManager returns false.
   */
  private static boolean isServiceRunning(String serviceClassName, Context context) {
    if (context == null) {
      return false;
    }
    if (VtnUtils.isEmptyStr(serviceClassName)) {
      return false;
    }
    final ActivityManager activityManager = (ActivityManager) context.getSystemService(
      Context.ACTIVITY_SERVICE
    );
    if (activityManager == null) {
      return false;
    }
    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(
      Integer.MAX_VALUE
    );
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

  /**
   * Sets the flag and pauses before super, but only when PiP is supported and the builder exists.
   */
  @Override
  protected void onStop() {
    if (VtnPipModeUtils.isPipModeSupport()) {
      if (mPipMode != null) {
        mIsInPictureInPictureModeStop = true;
        vtnPipModeVideoOnStop();
      }
    }
    super.onStop();
  }

  /**
   * Stops the service and unregisters the lock-screen receiver before the base class tears down.
   */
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
   * Stops before unbinding. Unbinding throws IllegalArgumentException if this activity never
   * bound, so the exception is caught. The lock-screen receiver is unregistered whether or not the
   * service was running.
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
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Callbacks from the notification service. They update the player and, only while in PiP, the
   * PiP action.
   */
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

  /**
   * Pauses and sets the Play action before the base handling runs.
   */
  @Override
  public void onVtnVideoPlaybackCompleted() {
    vtnPipModeVideoOnPause();
    if (mIsInPictureInPictureMode) {
      updatePipModeActions(R.drawable.ic_vtn_pip_play_player, "Play", 1, 1);
    }
    super.onVtnVideoPlaybackCompleted();
  }

  /**
   * Must run before super so the state reflects playback at the moment the activity is paused.
   */
  @Override
  protected void onPause() {
    mIsVideoPlayingBeforeBgEnter = isVideoPlaying();
    super.onPause();
  }

  /**
   * After a PiP expand, the task is removed. The activity then starts the stored back-stack
   * intent, or else the home route from server config if it has one. A missing target activity is
   * ignored. If neither applies, only the task removal happens.
   */
  @Override
  public void finish() {
    if (mBackstackLost) {
      finishAndRemoveTask();
      if (__PIP_BACKSTACK_INTENT != null) {
        __PIP_BACKSTACK_INTENT.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        try {
          startActivity(__PIP_BACKSTACK_INTENT);
        } catch (ActivityNotFoundException ex) {}
      } else if (VtnServerConfig.getHomeActionURL(mContext) != null) {
        VtnNodeUrl vtnHomeActionUrlObj = VtnServerConfig.getHomeActionURL(mContext);
        if (vtnHomeActionUrlObj.hasRoute()) {
          VtnRouter vtnRouter = new VtnRouter(vtnHomeActionUrlObj.getRoute().getRouteData());
          vtnRouter.setRouteSourceUrl(vtnHomeActionUrlObj.getNavURL());
          vtnRouter.setRouteSourceUrlParams(vtnHomeActionUrlObj.getUrlParams());

          Intent homeIntent = vtnRouter.getIntentToLoad(mContext);
          homeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
          try {
            startActivity(homeIntent);
          } catch (ActivityNotFoundException ex) {}
        }
      }
    } else {
      super.finish();
    }
  }

  @Override
  public void onVtnVideo_PlayerOnPipMode() {
    VtnLog.debug("onVtnVideo_PlayerOnPipMode");
    checkAndEnterPipPlayerMode();
  }

  /**
   * Static, so all instances share it. It is only read here; each use in finish() adds
   * FLAG_ACTIVITY_BROUGHT_TO_FRONT to the same object.
   */
  public static Intent __PIP_BACKSTACK_INTENT = null;
}
