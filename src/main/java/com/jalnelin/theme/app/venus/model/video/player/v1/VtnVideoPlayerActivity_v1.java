/*
 * Player activity without PiP. At creation and on each configuration change it sets the fullscreen
 * flag and system-UI visibility from the orientation, then resumes the player.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;

abstract class VtnVideoPlayerActivity_v1 extends VtnBaseVideoPlayerActivity_v1 {

  private View mContentView = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContentView = findViewById(R.id.vtn_video_player_page_hld);
    handleConfigChanges(getResources().getConfiguration());
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    handleConfigChanges(newConfig);
  }

  /**
   * Landscape means fullscreen with hidden bars, and portrait restores them. Other orientations
   * change nothing, but the player is still resumed.
   */
  private void handleConfigChanges(Configuration newConfig) {
    VtnLog.d("handleConfigChanges start");
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      misVtnVideoInFullscreen = true;
      VtnLog.d("handleConfigChanges: ORIENTATION_LANDSCAPE");
      hideVtnSystemUI();
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      misVtnVideoInFullscreen = false;
      VtnLog.d("handleConfigChanges: ORIENTATION_PORTRAIT");
      showVtnSystemUI();
    }
    if (mPlayer != null) {
      mPlayer.onResume();
    }
  }

  /**
   * Flags are set on the content view, with IMMERSIVE_STICKY so bars revealed by a swipe hide
   * again. This assumes onCreate has already found mContentView.
   */
  @Override
  protected void hideVtnSystemUI() {
    mContentView.setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_LOW_PROFILE |
      View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
      View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
      View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
      View.SYSTEM_UI_FLAG_FULLSCREEN |
      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    );
  }

  private void showVtnSystemUI() {
    mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }
}
