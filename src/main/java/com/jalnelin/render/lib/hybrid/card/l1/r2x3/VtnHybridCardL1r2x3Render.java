/*
 * Turns a widget into a 2x3 hybrid card view by choosing one of thirteen layout resources and
 * inflating it. getCardView asks getVtnLayoutResource for the layout, which branches on the widget
 * type and then on the card size string from VtnUtilWidget. Unlike the 1x1 render, only the two
 * listing types get sized layouts, and any other type gets the plain r2x3 layout.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r2x3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;

public abstract class VtnHybridCardL1r2x3Render extends VtnHybridCardL1BaseRender {

    public VtnHybridCardL1r2x3Render(Context context) {
        super(context);
    }

    /**
     * The inflated view is not attached to parent; parent only provides layout params, and the
     * caller adds the returned view.
     */
    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget vtnWidget) {
        return LayoutInflater.from(mContext).inflate(
                                getVtnLayoutResource(vtnWidget), parent, false
                );
    }

    /**
     * Example: HybridHorizontalListing with size "lg" returns hl_lg, HybridGridListing with "lg"
     * returns gl_lg, and a type of any other value returns the plain r2x3 layout whatever the
     * size.
     */
    private int getVtnLayoutResource(VtnBaseWidget vtnWidget) {

        int VTN_RES_LAYOUT_ID1 = R.layout.vtn_card_hybrid_l1_r2x3;
        int VTN_RES_LAYOUT_ID2 = R.layout.vtn_card_hybrid_l1_r2x3_gl_xs;
        int VTN_RES_LAYOUT_ID3 = R.layout.vtn_card_hybrid_l1_r2x3_gl_sm;
        int VTN_RES_LAYOUT_ID4 = R.layout.vtn_card_hybrid_l1_r2x3_gl_lg;
        int VTN_RES_LAYOUT_ID5 = R.layout.vtn_card_hybrid_l1_r2x3_gl_xl;
        int VTN_RES_LAYOUT_ID6 = R.layout.vtn_card_hybrid_l1_r2x3_gl_xxl;
        int VTN_RES_LAYOUT_ID7 = R.layout.vtn_card_hybrid_l1_r2x3_gl_md;

        int VTN_RES_LAYOUT_ID8 = R.layout.vtn_card_hybrid_l1_r2x3_hl_xs;
        int VTN_RES_LAYOUT_ID9 = R.layout.vtn_card_hybrid_l1_r2x3_hl_sm;
        int VTN_RES_LAYOUT_ID10 = R.layout.vtn_card_hybrid_l1_r2x3_hl_lg;
        int VTN_RES_LAYOUT_ID11 = R.layout.vtn_card_hybrid_l1_r2x3_hl_xl;
        int VTN_RES_LAYOUT_ID12 = R.layout.vtn_card_hybrid_l1_r2x3_hl_xxl;
        int VTN_RES_LAYOUT_ID13 = R.layout.vtn_card_hybrid_l1_r2x3_hl_md;

        if (vtnWidget != null) {
            // Both the type and the size string must be non-null, because a switch on a null
            // String throws NullPointerException.
            switch (vtnWidget.getType()) {
                case "HybridGridListing":

                    switch (VtnUtilWidget.getCardSizeEnum(vtnWidget)) {
                        case "xs":
                            return VTN_RES_LAYOUT_ID2;
                        case "sm":
                            return VTN_RES_LAYOUT_ID3;
                        case "lg":
                            return VTN_RES_LAYOUT_ID4;
                        case "xl":
                            return VTN_RES_LAYOUT_ID5;
                        case "xxl":
                            return VTN_RES_LAYOUT_ID6;
                        case "md":
                            return VTN_RES_LAYOUT_ID7;
                        // Unknown grid sizes fall back to the xxl grid layout.
                        default:
                            return VTN_RES_LAYOUT_ID6;
                    }
                case "HybridHorizontalListing":

                    switch (VtnUtilWidget.getCardSizeEnum(vtnWidget)) {
                        case "xs":
                            return VTN_RES_LAYOUT_ID8;
                        case "sm":
                            return VTN_RES_LAYOUT_ID9;
                        case "lg":
                            return VTN_RES_LAYOUT_ID10;
                        case "xl":
                            return VTN_RES_LAYOUT_ID11;
                        case "xxl":
                            return VTN_RES_LAYOUT_ID12;
                        case "md":
                            return VTN_RES_LAYOUT_ID13;
                        // Unknown horizontal sizes fall back to the md horizontal layout.
                        default:
                            return VTN_RES_LAYOUT_ID13;
                    }
                // Other types leave the switch without returning and drop through to the plain
                // layout below.
                default:
            }
        }
        // Returned for a null widget or for a type that neither listing case matches.
        return VTN_RES_LAYOUT_ID1;
    }
}
