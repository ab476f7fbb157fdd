/*
 * Plain holder for an L2 carousel card's views, filled once by findViewById in
 * VtnHybridCarouselCardL2BaseFragment.setupVtnLayout and read by its badge and touch code. Each
 * hld_ view paired with a TextView is the container whose visibility is switched, while the
 * TextView takes the text.
 */
package com.jalnelin.theme.app.venus.model.carousel.hybrid.l2.fragment.base;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

class VtnHybridCarouselCardL2BaseFragmentVH {
  public View hld_card_content;

  public ImageView mImageView;

  public View hld_full_gradient;
  public View hld_content_gradient;

  public View hld_title;
  public TextView title;

  public View hld_sub_text;
  public TextView sub_text;

  public View hld_description;
  public TextView description;

  public View hld_btn_action_primary;
  public TextView btn_action_primary;

  public View hld_btn_action_secondary;
  public TextView btn_action_secondary;

  public View hld_badges;
  public View hld_badges_container;

  public GridLayout badges_grid_layout;

  public View hld_over_line;
  public TextView over_line;
}
