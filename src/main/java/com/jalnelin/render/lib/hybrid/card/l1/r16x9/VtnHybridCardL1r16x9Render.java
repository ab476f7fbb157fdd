/*
 * Chooses and inflates the 16:9 card layout for a widget. The widget's type picks the layout
 * family and its card size picks the layout within that family. "HybridGridListing" uses the "gl"
 * layouts, and every other type uses the "hl" layouts.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r16x9;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;

public abstract class VtnHybridCardL1r16x9Render extends VtnHybridCardL1BaseRender {

    public VtnHybridCardL1r16x9Render(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup listItem, VtnBaseWidget widget) {
        // The view is inflated without being attached to listItem, so the caller is left to add
        // it.
        return LayoutInflater.from(mContext).inflate(getVtnLayoutResource(widget), listItem, false);
    }

    private int getVtnLayoutResource(VtnBaseWidget widget) {
        // Only a null widget keeps this ungrouped default layout.
        int layout_id = R.layout.vtn_card_hybrid_l1_r16x9;

        if ( widget != null ) {

            String type = widget.getType();
            String listingSize;
            // "HybridHorizontalListing" shares the default branch, so an unrecognised type such as
            // "HybridCarousel" is treated the same as a horizontal listing.
            switch (type) {
                case "HybridGridListing":
                    // The size is read in each branch because the same size string maps to a
                    // different layout family here.
                    listingSize = VtnUtilWidget.getCardSizeEnum(widget);
                    switch ( listingSize ) {
                        case "xs":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_gl_xs;
                            break;
                        case "sm":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_gl_sm;
                            break;
                        case "lg":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_gl_lg;
                            break;
                        case "xl":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_gl_xl;
                            break;
                        case "xxl":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_gl_xxl;
                            break;
                        case "md":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_gl_md;
                            break;
                        // A grid with an unrecognised size falls back to gl_xxl, the largest grid
                        // layout. This differs from the horizontal fallback below, so "huge" gives
                        // gl_xxl for a grid but hl_md for any other type.
                        default:
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_gl_xxl;
                            break;
                    }
                    break;
                case "HybridHorizontalListing":
                default:
                    listingSize = VtnUtilWidget.getCardSizeEnum(widget);
                    switch ( listingSize ) {
                        case "xs":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_hl_xs;
                            break;
                        case "sm":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_hl_sm;
                            break;
                        case "lg":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_hl_lg;
                            break;
                        case "xl":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_hl_xl;
                            break;
                        case "xxl":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_hl_xxl;
                            break;
                        case "md":
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_hl_md;
                            break;
                        default:
                            // The horizontal fallback is md, which matches the default used for
                            // download-history cards.
                            layout_id = R.layout.vtn_card_hybrid_l1_r16x9_hl_md;
                            break;
                    }
                    break;
            }
        }
        return layout_id;
    }
}
