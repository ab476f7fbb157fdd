/*
 * Inflates the card view for a 1:1 level-three hybrid card, choosing among thirteen layouts by the
 * widget's type and card size. getCardView overrides the base renderer's hook. The class stays
 * abstract, so a subclass has to supply whatever the base leaves open.
 */
package com.jalnelin.render.lib.hybrid.card.l3.r1x1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l3.base.VtnHybridCardL3BaseRender;

public abstract class VtnHybridCardL3r1x1Render extends VtnHybridCardL3BaseRender {

    public VtnHybridCardL3r1x1Render(Context ctx) {
        super(ctx);
    }

    /**
     * Passes attachToRoot as false, so parent only supplies layout params. The returned view is
     * not yet a child of parent.
     */
    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        return LayoutInflater.from(mContext)
                .inflate(getVtnLayoutResource(widget), parent, false);
    }

    /**
     * Returns a layout id. A null widget yields the plain 1:1 layout. HybridGridListing picks from
     * the gl layouts, and every other type picks from the hl ones. getType and getCardSizeEnum
     * must not return null, because switching on a null String throws NullPointerException.
     */
    private int getVtnLayoutResource(VtnBaseWidget widget) {

        if (null != widget) {

            switch (widget.getType()) {
                case "HybridGridListing":
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "md":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_md;

                        case "sm":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_sm;

                        case "lg":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_lg;

                        case "xl":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_xl;

                        case "xs":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_xs;

                        case "xxl":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_xxl;
                    }
                    // In grid listing, a size outside xs to xxl defaults to the largest layout, so
                    // size "xxxl" returns gl_xxl.
                    return R.layout.vtn_card_hybrid_l3_r1x1_gl_xxl;

                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "md":
                            return R.layout.vtn_card_hybrid_l3_r1x1_hl_md;

                        case "sm":
                            return R.layout.vtn_card_hybrid_l3_r1x1_hl_sm;

                        case "lg":
                            return R.layout.vtn_card_hybrid_l3_r1x1_hl_lg;

                        case "xl":
                            return R.layout.vtn_card_hybrid_l3_r1x1_hl_xl;

                        case "xs":
                            return R.layout.vtn_card_hybrid_l3_r1x1_hl_xs;

                        case "xxl":
                            return R.layout.vtn_card_hybrid_l3_r1x1_hl_xxl;
                    }
                    // For other types, an unmatched size defaults to md rather than xxl, so size
                    // "xxxl" returns hl_md.
                    return R.layout.vtn_card_hybrid_l3_r1x1_hl_md;
            }
        }
        return R.layout.vtn_card_hybrid_l3_r1x1;
    }
}
