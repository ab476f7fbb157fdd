/*
 * Picks and inflates the layout for a 2x3-ratio hybrid card. getCardView overrides the base
 * render's hook: it asks getVtnLayoutResource for a layout id chosen from the widget's type and
 * card size string, then inflates that layout against the given parent. The class stays abstract,
 * so each user supplies the remaining behaviour in a subclass.
 */
package com.jalnelin.render.lib.hybrid.card.l2.r2x3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l2.base.VtnHybridCardL2BaseRender;

public abstract class VtnHybridCardL2r2x3Render extends VtnHybridCardL2BaseRender {
  public VtnHybridCardL2r2x3Render(Context context) {
    super(context);
  }

    @Override
    protected View getCardView(ViewGroup viewGroup, VtnBaseWidget widget) {
        int layoutId = getVtnLayoutResource(widget);
        // Passing the parent with attachToRoot false gives the inflated card layout params from
        // that parent without adding it to it, so the caller must attach the returned view.
        return LayoutInflater.from(mContext).inflate(layoutId, viewGroup, false);
    }

    /**
     * A null widget, or any type other than the two listing types, gets the plain 2x3 layout. The
     * two listings fall back differently on an unrecognised size: a horizontal listing sized
     * "xxxl" gets hl_md, while a grid listing with the same size gets gl_xxl.
     */
    private int getVtnLayoutResource(VtnBaseWidget widget) {
        if (null == widget) {
            return R.layout.vtn_card_hybrid_l2_r2x3;
        }

        // getType() must not return null, because a switch on a null String throws
        // NullPointerException.
        String widget_type = widget.getType();
        switch (widget_type) {
            case "HybridHorizontalListing":
                String cardSize = VtnUtilWidget.getCardSizeEnum(widget);
                switch (cardSize) {
                    case "sm":
                        return R.layout.vtn_card_hybrid_l2_r2x3_hl_sm;

                    case "lg":
                        return R.layout.vtn_card_hybrid_l2_r2x3_hl_lg;

                    case "xl":
                        return R.layout.vtn_card_hybrid_l2_r2x3_hl_xl;

                    case "xs":
                        return R.layout.vtn_card_hybrid_l2_r2x3_hl_xs;

                    case "xxl":
                        return R.layout.vtn_card_hybrid_l2_r2x3_hl_xxl;

                    case "md":
                    default:
                        return R.layout.vtn_card_hybrid_l2_r2x3_hl_md;
                }
            case "HybridGridListing":
                String cardSizeEnum = VtnUtilWidget.getCardSizeEnum(widget);
                switch (cardSizeEnum) {
                    case "sm":
                        return R.layout.vtn_card_hybrid_l2_r2x3_gl_sm;

                    case "md":
                        return R.layout.vtn_card_hybrid_l2_r2x3_gl_md;

                    case "lg":
                        return R.layout.vtn_card_hybrid_l2_r2x3_gl_lg;

                    case "xl":
                        return R.layout.vtn_card_hybrid_l2_r2x3_gl_xl;

                    case "xs":
                        return R.layout.vtn_card_hybrid_l2_r2x3_gl_xs;

                    case "xxl":
                    default:
                        return R.layout.vtn_card_hybrid_l2_r2x3_gl_xxl;
                }

        }

        return R.layout.vtn_card_hybrid_l2_r2x3;
    }


}
