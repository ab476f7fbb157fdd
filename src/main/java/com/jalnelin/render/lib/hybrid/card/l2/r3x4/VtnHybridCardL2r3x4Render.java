/*
 * Picks and inflates the layout for a 3x4-ratio hybrid card. getCardView inflates, without
 * attaching, the layout id that getVtnLayoutResource derives from the widget type and card size.
 */
package com.jalnelin.render.lib.hybrid.card.l2.r3x4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l2.base.VtnHybridCardL2BaseRender;

public abstract class VtnHybridCardL2r3x4Render extends VtnHybridCardL2BaseRender {
  public VtnHybridCardL2r3x4Render(Context context) {
    super(context);
  }

  @Override
  protected View getCardView(ViewGroup viewGroup, VtnBaseWidget widget) {
    int layoutId = getVtnLayoutResource(widget);
    return LayoutInflater.from(mContext).inflate(layoutId, viewGroup, false);
  }

  /**
   * Only a null widget yields the plain 3x4 layout. Every non-null widget gets a sized horizontal
   * or grid layout, and every branch returns, so no statement follows the switch.
   */
  private int getVtnLayoutResource(VtnBaseWidget widget) {
    if (null == widget) {
      return R.layout.vtn_card_hybrid_l2_r3x4;
    }

    String widget_type = widget.getType();
    switch (widget_type) {
      // Any type other than a grid listing uses the horizontal listing layouts
      case "HybridHorizontalListing":
      // Java matches case labels regardless of their order, so "HybridGridListing" still reaches
      // its own case below even though default is listed first.
      default:
        String cardSize = VtnUtilWidget.getCardSizeEnum(widget);
        switch (cardSize) {
          case "sm":
            return R.layout.vtn_card_hybrid_l2_r3x4_hl_sm;
          case "lg":
            return R.layout.vtn_card_hybrid_l2_r3x4_hl_lg;
          case "xl":
            return R.layout.vtn_card_hybrid_l2_r3x4_hl_xl;
          case "xs":
            return R.layout.vtn_card_hybrid_l2_r3x4_hl_xs;
          case "xxl":
            return R.layout.vtn_card_hybrid_l2_r3x4_hl_xxl;
          case "md":
          // Unknown sizes fall back to md here but to xxl in the grid branch. For example, a size
          // of "xxxl" gives hl_md for a horizontal listing and gl_xxl for a grid listing.
          default:
            return R.layout.vtn_card_hybrid_l2_r3x4_hl_md;
        }
      case "HybridGridListing":
        String cardSizeEnum = VtnUtilWidget.getCardSizeEnum(widget);
        switch (cardSizeEnum) {
          case "sm":
            return R.layout.vtn_card_hybrid_l2_r3x4_gl_sm;
          case "md":
            return R.layout.vtn_card_hybrid_l2_r3x4_gl_md;
          case "lg":
            return R.layout.vtn_card_hybrid_l2_r3x4_gl_lg;
          case "xl":
            return R.layout.vtn_card_hybrid_l2_r3x4_gl_xl;
          case "xs":
            return R.layout.vtn_card_hybrid_l2_r3x4_gl_xs;
          case "xxl":
          default:
            return R.layout.vtn_card_hybrid_l2_r3x4_gl_xxl;
        }
    }
  }
}
