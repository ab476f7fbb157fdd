/*
 * Activity for a video-only player page. It gives the composite list base no header or navigation
 * bar, a placeholder footer and the player page layout as content. On a landscape rotation, or
 * when asked to hide the UI, it goes full screen and reapplies a 16:9 ratio to the player
 * container. setupVtnView must run first, since the views it finds gate the full-screen path. It
 * answers player callbacks by showing nothing in portrait and by closing with a transition on
 * back.
 */
package com.jalnelin.theme.app.venus.model.video.page.videoOnly.v1;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnAppPlayerFragmentCallback;
import com.jalnelin.utils.VtnUiController;

public class BaseVideoOnlyPlayerPageV1ActivityImpl
  extends BaseCompositeListActivityImpl
  implements VtnUiController, VtnAppPlayerFragmentCallback {

  private ConstraintLayout mConstraintLayoutMain;
  private View             mConstraintLayoutChild;
  private View             mContentView;

  @Override
  protected View getVtnHeaderView(ViewGroup parent) {
    // No header view is supplied for this page.
    return null;
  }

  @Override
  protected View getVtnNavigationBarView(ViewGroup parent) {
    return null;
  }

  @Override
  protected View getVtnFooterView(ViewGroup parent) {
    return getLayoutInflater()
      .inflate(R.layout.vtn_dummy_footer_fragment, parent, false);
  }

  @Override
  protected View getVtnContentView(ViewGroup parent) {
    return getLayoutInflater()
      .inflate(R.layout.vtn_video_only_player_page_v1, parent, false);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    handleConfigChanges(newConfig);
  }

  private void handleConfigChanges(Configuration newConfig) {
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
      hideVtnSystemUI();
    }
  }

  @Override
  public void hideVtnUiView() {
    hideVtnSystemUI();
  }

  @Override
  public void showVtnUiView() {}

  protected void hideVtnSystemUI() {
    // mContentView is set only in setupVtnView, so a call made before the views exist does nothing
    // at all.
    if (mContentView == null) {
      return;
    }
    View decorView = getWindow().getDecorView();
    // Immersive full screen flags; the legacy set lacks SYSTEM_UI_FLAG_IMMERSIVE
    decorView.setSystemUiVisibility(
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 3846 : 1798
    );
    // The ratio is reapplied after the flags change, so the player container keeps 16:9 in the
    // resized window.
    updateVtnVideoPageContentUI();
  }

  @Override
  protected void setupVtnView() {
    super.setupVtnView();
    // These ids come from the content layout inflated by getVtnContentView.
    mConstraintLayoutMain =
      (ConstraintLayout) findViewById(R.id.vtn_constraint_layout_player);
    mConstraintLayoutChild = findViewById(
      R.id.vtn_ratio_vtn_constraint_layout_child
    );
    mContentView = findViewById(R.id.vtn_player_fragment_wrapper);
  }

  /**
   * With "W,16:9" the width is derived from the height, for example 720 tall gives 1280 wide. Only
   * the child is null-checked, so the main layout is expected to be found along with it.
   */
  private void updateVtnVideoPageContentUI() {
    if (mConstraintLayoutChild == null) {
      return;
    }
    ConstraintSet constraintSet = new ConstraintSet();
    // Cloning copies the layout's current constraints, so applyTo changes only the child's ratio.
    constraintSet.clone(mConstraintLayoutMain);
    constraintSet.setDimensionRatio(mConstraintLayoutChild.getId(), "W,16:9");
    constraintSet.applyTo(mConstraintLayoutMain);
  }

  @Override
  public boolean canShowPlayerViewInPortrait() {
    return false;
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
  public void onPlayerBackPressed() {
    finish();
    // The transition is overridden right after finish, which is when Android applies the exit
    // animation.
    VtnAppAnimation.overridePendingTransition(BaseVideoOnlyPlayerPageV1ActivityImpl.this);
  }

  @Override
  public void onVideoPlaybackCompleted() {}
}
