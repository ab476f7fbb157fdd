/*
 * Holder for views found in the wrapper fragment's layout, filled once during setup.
 */
package com.jalnelin.theme.app.venus.model.video.page.videoOnly.v1.fragment;

import android.view.View;
import android.widget.ImageView;

class VtnVideoOnlyPlayerWrapperV1FragmentVH {

  public View vtn_banner_frame;
  public View vtn_player_frame;
  public View vtn_target_fragment;
  public ImageView image;
}
