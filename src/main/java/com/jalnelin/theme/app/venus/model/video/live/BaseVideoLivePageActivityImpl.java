/*
 * Live video page activity. It holds the player in a constraint layout and switches between a
 * portrait layout and fullscreen landscape. The mIsVtnVideoInFullscreen flag is set by rotation
 * and by the player toggle, and it decides the system-bar flags, whether header, footer and
 * navigation show, and the player's 16:9 ratio. The comment-box setters only store flags, and
 * updateVtnCommentBoxUI applies them afterwards. Until setupVtnView has found the views, the UI
 * methods return early. A static prefetch step can fetch page data before launch, and the next
 * fetchPageData uses that data instead of going to the network.
 */
package com.jalnelin.theme.app.venus.model.video.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.live.comment.callback.VtnCommentBoxCallback;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnAppPlayerFragmentCallback;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnUiController;
import com.jalnelin.theme.app.venus.model.video.page.inline.v1.VtnVideoInlinePageVH;

import org.json.JSONObject;

public class BaseVideoLivePageActivityImpl extends BaseCompositeListActivityImpl
        implements VtnFullscreenListener, VtnUiController, VtnCommentBoxCallback, VtnAppPlayerFragmentCallback {

  private ConstraintLayout mConstraintLayoutMain;
  private View mConstraintLayoutChild;
  private View mContentView;
  private View mVideoPageContentHld;

  private VtnVideoInlinePageVH mPageContentVH;

  private boolean mIsCommentBoxEnable;
  private boolean mIsCommentBoxVisible;
  private boolean mIsVtnVideoInFullscreen;
  private boolean mShowMinimalUI;


  /**
   * One static slot shared by every instance: a successful prefetch fills it, and the next
   * fetchPageData call reads it once and clears it.
   */
  private static JSONObject __PREFETCH_VTN_PAGE_DATA;
  @Override
  protected void fetchPageData() {
    // Clearing the slot after use sends later fetches to the network instead of replaying stale
    // prefetched data.
    if(__PREFETCH_VTN_PAGE_DATA!=null){
      handlePageDataResponse(__PREFETCH_VTN_PAGE_DATA);
      __PREFETCH_VTN_PAGE_DATA = null;
    } else {
      super.fetchPageData();
    }
  }

  /**
   * If callback is null nothing happens at all; every other path runs callback exactly once. A
   * null context or intent, no network, route data with no keys, or an empty API URL all run
   * callback at once without fetching.
   */
  public static void prefetchVtnPageData(final Context context, final Intent intent, final Runnable callback){
    if(callback==null) {
      return;
    }

    if(context==null) {
      callback.run();
      return;
    }

    if(intent==null){
      callback.run();
      return;
    }

    if (!VtnUtils.isNetworkAvailable(context)) {
      VtnLog.trace("PREFETCH", "NO INTERNET AVAILABLE");
      callback.run();
      return;
    }

    JSONObject routeData = VtnRouter.getRouteDataFromActivityIntent(intent);
    if (routeData != null && routeData.length() == 0) {
      callback.run();
      return;
    }

    VtnBaseRouter route = new VtnRouter(routeData);
    VtnLog.trace("PREFETCH", "ROUTE PAGE: " + route.getApiUrl());
    if (VtnUtils.isEmptyStr(route.getApiUrl())) {
      callback.run();
      return;
    }

    // Both the result and the error path run callback, so the caller can go on whether or not data
    // arrived; only a result is stored for fetchPageData.
    new GetPageData(context) {
      @Override
      protected void onResult(JSONObject response) {
        VtnLog.trace("PREFETCH", "DATA FETCHED");
        __PREFETCH_VTN_PAGE_DATA = response;
        callback.run();
      }

      @Override
      protected void onError() {
        VtnLog.trace("PREFETCH", "NETWORK ERROR");
        callback.run();
      }
    }
    .setURL( VtnRouter.getRouteSourceUrlFromActivityIntent(intent) )
    .fetch(route.getApiUrl());
  }

  @Override
  protected View getVtnContentView(ViewGroup container) {
    return getLayoutInflater()
            .inflate(
                    R.layout.vtn_video_live_page,
                    container,
                    false
            );
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    handleConfigChanges(newConfig);
  }

  /**
   * Only landscape and portrait change state; any other orientation value leaves the fullscreen
   * flag and system UI as they were.
   */
  private void handleConfigChanges(Configuration newConfig) {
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

  /**
   * Returns early before setupVtnView has found mContentView. The flags hide the status and
   * navigation bars, lay content out behind them, and on API 19 and later add immersive mode,
   * where the bars stay hidden until the user swipes from an edge.
   */
  protected void hideVtnSystemUI() {
    if (mContentView == null)
      return;

    int afterAppearance = View.SYSTEM_UI_FLAG_FULLSCREEN;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      afterAppearance |= View.SYSTEM_UI_FLAG_IMMERSIVE;
    }
    afterAppearance |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar

    getWindow().getDecorView().setSystemUiVisibility(afterAppearance);
    updateVtnVideoPageContentUI();
  }

  private void showVtnSystemUI() {
    if (mContentView == null)
      return;

    // Clears all system UI flags, bringing the bars back, then restores the portrait layout.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    updateVtnVideoPageContentUI();
  }

  @Override
  protected void setupVtnView() {
    super.setupVtnView();

    // Every later UI method null-checks these fields, so they do nothing until this lookup has
    // run.
    mConstraintLayoutMain = (ConstraintLayout) findViewById(R.id.vtn_constraint_layout_player);
    mConstraintLayoutChild = findViewById(R.id.vtn_ratio_vtn_constraint_layout_child);
    mContentView = findViewById(R.id.vtn_player_fragment_wrapper);
    mVideoPageContentHld = findViewById(R.id.vtn_video_page_content_hld);

    mPageContentVH = new VtnVideoInlinePageVH();

    mPageContentVH.vtn_page_comment_hld = findViewById(R.id.vtn_page_comment_hld);
    mPageContentVH.vtn_comment_fab = findViewById(R.id.vtn_comment_fab);
    mPageContentVH.vtn_comment_box_hld = findViewById(R.id.vtn_comment_box_hld);

    // Applies the starting comment flags; both default to false, so the comment holder and box
    // start hidden.
    updateVtnCommentBoxUI();

    setupListeners();
  }

  private void setupListeners() {
    if(mPageContentVH==null) {
      return;
    }

    mPageContentVH.vtn_comment_fab.setOnClickListener(getDummyOnClickListener());
    mPageContentVH.vtn_comment_fab.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // The setter only stores the flag, so the update must follow it or the box would not
        // appear.
        toggleVtnCommentBoxVisibility(true);
        updateVtnCommentBoxUI();
        return false;
      }
    }));
  }

  /**
   * Forwards only ACTION_UP events to the given listener; other actions and a null event return
   * false, so they are not reported as consumed.
   */
  private View.OnTouchListener getTouchUpListener(View.OnTouchListener listener) {
    return new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
          return listener.onTouch(view, event);
        } else {
          return false;
        }
      }
    };
  }

  private View.OnClickListener getDummyOnClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // dummy
      }
    };
  }

  /**
   * In fullscreen this hides header, footer and navigation. The ratio "W,16:9" sizes the player's
   * width from its height, for example 1080 tall gives 1920 wide. "H,16:9" sizes the height from
   * the width, for example 1080 wide gives 607.5 tall.
   */
  private void updateVtnVideoPageContentUI() {
    if (mConstraintLayoutChild == null)
      return;

    View headerView = getVtnPageHeaderContainer();
    if (headerView != null) {
      headerView.setVisibility(mIsVtnVideoInFullscreen
              ? View.GONE
              : View.VISIBLE
      );
    }

    View footerView = getVtnPageFooterContainer();
    if (footerView != null) {
      footerView.setVisibility(mIsVtnVideoInFullscreen
              ? View.GONE
              : View.VISIBLE
      );
    }

    View menuBarView = getVtnPageNavigationView();
    if (menuBarView != null) {
      menuBarView.setVisibility(mIsVtnVideoInFullscreen
              ? View.GONE
              : View.VISIBLE
      );
    }

    ConstraintSet constraintSet = new ConstraintSet();
    constraintSet.clone(mConstraintLayoutMain);
    constraintSet.setDimensionRatio(
            mConstraintLayoutChild.getId(),
            mIsVtnVideoInFullscreen
                    ? "W,16:9"
                    : "H,16:9"
    );
    constraintSet.applyTo(mConstraintLayoutMain);

    // Going back to portrait shows header and footer again, so minimal mode is reapplied here to
    // keep them hidden while the comment box asked for it.
    if (!mIsVtnVideoInFullscreen) {
      if (mShowMinimalUI) {
        toggleVtnMinimalUIForCommentBox(mShowMinimalUI);
      }
    }
  }

  @Override
  public Boolean isVtnVideoInFullscreen() {
    return mIsVtnVideoInFullscreen;
  }

  /**
   * The requested orientation is fixed to the sensor landscape or portrait that matches the mode;
   * hide and show also refresh the layout.
   */
  @Override
  public void toggleVtnFullscreen(boolean isFullScreen) {
    VtnLog.d("toggleVtnFullscreen: " + isFullScreen);
    mIsVtnVideoInFullscreen = isFullScreen;

    if (mIsVtnVideoInFullscreen) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      hideVtnSystemUI();
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      showVtnSystemUI();
    }

    updateVtnVideoPageContentUI();


    // When the resource flag is true, the orientation goes back to sensor-driven after 4000 ms so
    // later rotation can take over. Clearing mHandler first drops every pending callback and
    // message on it, including an earlier restore, so only the latest toggle's timer fires.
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
    // Only re-hides the system bars while fullscreen, so a portrait page keeps them visible.
    if (mIsVtnVideoInFullscreen){
      hideVtnSystemUI();
    }
  }

  @Override
  public void showVtnUiView() {

  }

  @Override
  public void updateVtnCommentBoxUI() {
    // The enable flag shows or hides the whole comment area; the visible flag controls the box
    // inside it.
    if(mPageContentVH==null) {
      return;
    }

    mPageContentVH.vtn_page_comment_hld
            .setVisibility(
                    mIsCommentBoxEnable
                    ? View.VISIBLE
                    : View.GONE
            );

    mPageContentVH.vtn_comment_box_hld
            .setVisibility(
                    mIsCommentBoxVisible
                    ? View.VISIBLE
                    : View.GONE
            );
  }

  @Override
  public void setEnabledVtnCommentBox(boolean enable) {
    mIsCommentBoxEnable = enable;
  }

  @Override
  public void toggleVtnCommentBoxVisibility(boolean isShowComment) {
    mIsCommentBoxVisible = isShowComment;
  }


  @Override
  public void toggleVtnMinimalUIForCommentBox(boolean showMinimalUI) {
    // The flag is stored before the null check, so a request made before setup still takes effect
    // on the next portrait layout update. In fullscreen only the flag changes, since the header
    // and footer are already hidden there.
    mShowMinimalUI = showMinimalUI;

    if (mConstraintLayoutChild == null)
      return;

    if (!mIsVtnVideoInFullscreen) {
      View headerView = getVtnPageHeaderContainer();
      if (headerView != null) {
        headerView.setVisibility(showMinimalUI
                ? View.GONE
                : View.VISIBLE
        );
      }

      // The header and footer containers are the ones toggled; the navigation view is left as it
      // is.
      View menuBarView = getVtnPageFooterContainer();
      if (menuBarView != null) {
        menuBarView.setVisibility(showMinimalUI
                ? View.GONE
                : View.VISIBLE
        );
      }
    }
  }

  @Override
  public boolean canShowPlayerHeaderTitleInPortrait() {
    return true;
  }

  @Override
  public boolean canShowPlayerHeaderViewInPortrait() {
    return false;
  }

  @Override
  public boolean canShowPlayerViewInPortrait() {
    return true;
  }

  @Override
  protected View getVtnTopMenuView(ViewGroup container) {
    return null;
  }

  @Override
  public void onPlayerBackPressed(){}

  @Override
  public void onVideoPlaybackCompleted(){}

}
