/*
 * Picks and inflates the layout for a square 1:1 card from the widget's listing type and card
 * size. getCardView asks getVtnLayoutResource for a layout id and inflates it, and all other
 * rendering is left to the base renderer and to concrete subclasses.
 */
package com.jalnelin.render.lib.hybrid.card.l2.r1x1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l2.base.VtnHybridCardL2BaseRender;

public abstract class VtnHybridCardL2r1x1Render extends VtnHybridCardL2BaseRender {

    public VtnHybridCardL2r1x1Render(Context ctx) {
        super(ctx);
    }

    /**
     * Inflates without attaching, so the parent only lends its layout parameters and the caller
     * adds the returned view itself.
     */
    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        int resource_id = getVtnLayoutResource(widget);
        return LayoutInflater.from(this.mContext).inflate(resource_id, parent, false);
    }

    /**
     * A null widget gets the plain 1:1 layout; otherwise the widget type chooses the horizontal or
     * grid family and the card size string chooses the variant.
     */
    private int getVtnLayoutResource(VtnBaseWidget widget) {
        if(widget!=null) {
         switch (widget.getType()) {
             // any widget type other than a grid listing uses the horizontal layouts
             case ("HybridHorizontalListing"):
                 default: {

                     // Sizes with no case of their own, "md" among them, get the medium horizontal
                     // layout, so "lg" gives the lg layout while an empty size gives md.
                     switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                         case ("xs"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_hl_xs;
                         }
                         case ("sm"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_hl_sm;
                         }
                         case ("lg"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_hl_lg;
                         }
                         case ("xl"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_hl_xl;
                         }
                         case ("xxl"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_hl_xxl;
                         }
                         default: {
                             return R.layout.vtn_card_hybrid_l2_r1x1_hl_md;
                         }
                     }
                 }

                 // Because a string switch matches labels wherever default sits, grid widgets land
                 // here and never in the horizontal block above.
                 case ("HybridGridListing"): {

                     switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                         case ("xs"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_gl_xs;
                         }
                         case ("sm"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_gl_sm;
                         }
                         case ("lg"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_gl_lg;
                         }
                         case ("xl"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_gl_xl;
                         }
                         case ("xxl"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_gl_xxl;
                         }
                         case ("md"): {
                             return R.layout.vtn_card_hybrid_l2_r1x1_gl_md;
                         }
                         // The grid fallback is xxl, not md, since md has its own case, so an
                         // unrecognised size such as "xxs" gives the xxl grid layout.
                         default: {
                             return R.layout.vtn_card_hybrid_l2_r1x1_gl_xxl;
                         }
                     }
                 }
             }
         }else{
            return R.layout.vtn_card_hybrid_l2_r1x1;
        }
    }
}
