/*
 * Inflates the card view for a 16:9 level-three hybrid card, picking one of thirteen layouts from
 * the widget's type and card size. getCardView overrides the base renderer's hook. The class stays
 * abstract, so a subclass must supply whatever the base leaves open.
 */
package com.jalnelin.render.lib.hybrid.card.l3.r16x9;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l3.base.VtnHybridCardL3BaseRender;

public abstract class VtnHybridCardL3r16x9Render extends VtnHybridCardL3BaseRender {

    public VtnHybridCardL3r16x9Render(Context ctx) {
        super(ctx);
    }

    /**
     * Inflates with attachToRoot false, so the view gets layout params from parent but is not
     * added to it. Adding it is left to the caller.
     */
    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        return LayoutInflater.from(mContext)
                .inflate(getVtnLayoutResource(widget), parent, false);
    }

    /**
     * Maps a widget to a layout id. A null widget gets the plain 16:9 layout. Type
     * HybridGridListing uses the gl set, and any other type uses the hl set. The type and the size
     * must both be non-null, since a switch on a null String throws NullPointerException.
     */
    private int getVtnLayoutResource(VtnBaseWidget widget) {

        if (null != widget) {

            switch (widget.getType()) {
                case "HybridGridListing":
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "md":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_md;

                        case "sm":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_sm;

                        case "lg":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_lg;

                        case "xl":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_xl;

                        case "xs":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_xs;

                        case "xxl":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_xxl;
                    }
                    // An unknown size falls back to xxl here, so HybridGridListing with size
                    // "xxxl" gets gl_xxl.
                    return R.layout.vtn_card_hybrid_l3_r16x9_gl_xxl;

                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "md":
                            return R.layout.vtn_card_hybrid_l3_r16x9_hl_md;

                        case "sm":
                            return R.layout.vtn_card_hybrid_l3_r16x9_hl_sm;

                        case "lg":
                            return R.layout.vtn_card_hybrid_l3_r16x9_hl_lg;

                        case "xl":
                            return R.layout.vtn_card_hybrid_l3_r16x9_hl_xl;

                        case "xs":
                            return R.layout.vtn_card_hybrid_l3_r16x9_hl_xs;

                        case "xxl":
                            return R.layout.vtn_card_hybrid_l3_r16x9_hl_xxl;
                    }
                    // Outside grid listing, an unknown size falls back to md instead, so size
                    // "xxxl" gives hl_md.
                    return R.layout.vtn_card_hybrid_l3_r16x9_hl_md;
            }
        }
        return R.layout.vtn_card_hybrid_l3_r16x9;
    }
}
