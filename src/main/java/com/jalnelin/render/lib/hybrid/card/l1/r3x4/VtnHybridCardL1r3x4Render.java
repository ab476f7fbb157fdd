/*
 * Chooses and inflates the layout for a 3x4 hybrid card from the widget's listing type and card
 * size. getCardView asks getVtnLayoutResource for a layout id and inflates it against the parent
 * without attaching it. The class is abstract, so a subclass must supply the card click and
 * watch-list callbacks of the base render.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r3x4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;

public abstract class VtnHybridCardL1r3x4Render extends VtnHybridCardL1BaseRender {

  public VtnHybridCardL1r3x4Render(Context context) {
    super(context);
  }

  @Override
  protected View getCardView(final ViewGroup parent, final VtnBaseWidget widget) {
    int layoutRes = getVtnLayoutResource(widget);
    // attachToRoot is false, so the parent only supplies layout params, and the caller decides
    // when the view is added.
    return LayoutInflater
      .from(mContext)
      .inflate(layoutRes, parent, false);
  }

  // Grid listings fall back to the xxl layout, every other listing to the md layout.
  private int getVtnLayoutResource(final VtnBaseWidget widget) {
    // A null widget skips both switches and gets the plain 3x4 layout at the end.
    if (widget != null) {
      String type = widget.getType();
      // The type must be non-null, because a switch on a null String throws NullPointerException.
      switch (type) {
        case "HybridGridListing":
        {
          switch (VtnUtilWidget.getCardSizeEnum(widget)) {
            // In the grid branch, "md" has its own layout, while "xxl" and unknown sizes share the
            // fallback below.
            case "xs":
              return R.layout.vtn_card_hybrid_l1_r3x4_gl_xs;
            case "sm":
              return R.layout.vtn_card_hybrid_l1_r3x4_gl_sm;
            case "md":
              return R.layout.vtn_card_hybrid_l1_r3x4_gl_md;
            case "lg":
              return R.layout.vtn_card_hybrid_l1_r3x4_gl_lg;
            case "xl":
              return R.layout.vtn_card_hybrid_l1_r3x4_gl_xl;
          }
          return R.layout.vtn_card_hybrid_l1_r3x4_gl_xxl;
        }
        case "HybridHorizontalListing":
        // Any type other than the grid listing lands here, so a type of "HybridVerticalListing"
        // with size "lg" gets the horizontal lg layout.
        default:
        {
          switch (VtnUtilWidget.getCardSizeEnum(widget)) {
            // This switch has no "md" case, so "md" and unknown sizes both reach the md return.
            case "xs":
              return R.layout.vtn_card_hybrid_l1_r3x4_hl_xs;
            case "sm":
              return R.layout.vtn_card_hybrid_l1_r3x4_hl_sm;
            case "lg":
              return R.layout.vtn_card_hybrid_l1_r3x4_hl_lg;
            case "xl":
              return R.layout.vtn_card_hybrid_l1_r3x4_hl_xl;
            case "xxl":
              return R.layout.vtn_card_hybrid_l1_r3x4_hl_xxl;
          }
          return R.layout.vtn_card_hybrid_l1_r3x4_hl_md;
        }
      }
    }
    return R.layout.vtn_card_hybrid_l1_r3x4;
  }
}
