/*
 * Holds one list card's child views; it is created on a card's first render and stored as that
 * view's tag.
 */
package com.jalnelin.theme.app.venus.model.video.card.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnListVideoCardL2VH {
  public ImageView image;

  public TextView title;
  public TextView category;

  public View hld_time;
  public TextView time;

  public View hld_play_status;
  public TextView play_status;

  public View hld_right_arrow;
}
