/*
 * Inflates the same grid xxl 3x4 card layout for every widget, for use in the home grid. It is
 * abstract, so the card click and watch-list callbacks come from a subclass.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r3x4.homeGrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;

public abstract class VtnHomeHybridGridCardL1r3x4Render extends VtnHybridCardL1BaseRender {

  public VtnHomeHybridGridCardL1r3x4Render(Context context) {
    super(context);
  }

  @Override
  protected View getCardView(final ViewGroup parent, final VtnBaseWidget widget) {
    int layoutRes = getVtnLayoutResource(widget);
    return LayoutInflater
      .from(mContext)
      .inflate(layoutRes, parent, false);
  }

  private int getVtnLayoutResource(final VtnBaseWidget widget) {
    // The widget is ignored, so any widget, null included, gets the grid xxl layout whatever its
    // card size.
    return R.layout.vtn_card_hybrid_l1_r3x4_gl_xxl;
  }

}
