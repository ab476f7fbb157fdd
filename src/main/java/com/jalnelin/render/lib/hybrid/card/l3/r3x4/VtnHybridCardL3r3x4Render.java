/*
 * Chooses and inflates the card layout for the 3:4 level-3 hybrid card render. getCardView asks
 * getVtnLayoutResource for a layout id, then inflates it under the given parent. The id depends on
 * two things read from the widget: its type picks the grid-listing or horizontal-listing family,
 * and its card-size value picks the variant within that family. A null widget gets one generic
 * layout. The class is abstract, so subclasses supply the rest of the base render's contract, such
 * as the click callback.
 */
package com.jalnelin.render.lib.hybrid.card.l3.r3x4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l3.base.VtnHybridCardL3BaseRender;

public abstract class VtnHybridCardL3r3x4Render
    extends VtnHybridCardL3BaseRender {

  public VtnHybridCardL3r3x4Render(Context context) {
    super(context);
  }

  @Override
  protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
    // The layout id is resolved again on every call, so a widget whose size or type changes gets a
    // different layout the next time a card view is requested.
    int layout_res_id = getVtnLayoutResource(widget);
    // attachToRoot is false, so the parent's layout params apply to the new view, but the caller
    // is left to add it to the hierarchy.
    return LayoutInflater.from(mContext).inflate(layout_res_id, parent, false);
  }

  /**
   * Returns the layout id for the widget; a null widget gets the plain vtn_card_hybrid_l3_r3x4
   * layout.
   */
  private int getVtnLayoutResource(VtnBaseWidget widget) {

    if (widget != null) {

      int vtnLayoutResId;

      // getType() must not return null here, because a switch on a null String throws
      // NullPointerException; the same holds for getCardSizeEnum below.
      switch (widget.getType()) {
        // Any type other than the grid listing uses the horizontal listing layouts.
        case "HybridHorizontalListing":
        default: {
          String cardSize = VtnUtilWidget.getCardSizeEnum(widget);
          switch (cardSize) {
            case "xxl":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_hl_xxl;
              break;
            case "xl":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_hl_xl;
              break;
            case "lg":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_hl_lg;
              break;
            case "md":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_hl_md;
              break;
            case "sm":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_hl_sm;
              break;
            case "xs":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_hl_xs;
              break;
            default:
              // An unknown size in the horizontal family falls back to md; for example, size
              // "huge" gives vtn_card_hybrid_l3_r3x4_hl_md.
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_hl_md;
              break;
          }
          break;
        }
        // Although it comes after default, this label still matches "HybridGridListing", because a
        // switch compares its case labels before it falls to default.
        case "HybridGridListing": {
          String cardSize = VtnUtilWidget.getCardSizeEnum(widget);
          switch (cardSize) {
            case "xxl":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_gl_xxl;
              break;
            case "xl":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_gl_xl;
              break;
            case "lg":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_gl_lg;
              break;
            case "md":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_gl_md;
              break;
            case "sm":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_gl_sm;
              break;
            case "xs":
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_gl_xs;
              break;
            default:
              // Unlike the horizontal family, an unknown grid size falls back to xxl.
              vtnLayoutResId = R.layout.vtn_card_hybrid_l3_r3x4_gl_xxl;
              break;
          }
          break;
        }
      }

      return vtnLayoutResId;
    }

    return R.layout.vtn_card_hybrid_l3_r3x4;
  }
}
