/*
 * Picks and inflates the layout for a 16:9 download-history card from the widget's card size. Only
 * the "hl" layout set is used, and the widget's type has no effect on the choice.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r16x9;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnDownloadHistoryHybridCardL1BaseRender;

public abstract class VtnDownloadHistoryHybridCardL1r16x9Render extends VtnDownloadHistoryHybridCardL1BaseRender {

    public VtnDownloadHistoryHybridCardL1r16x9Render(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup listItem, VtnBaseWidget widget) {
        // With attachToRoot false, the view gets the parent's layout params but is not added to
        // listItem, so the caller must add it.
        return LayoutInflater.from(mContext).inflate(getVtnLayoutResource(widget), listItem, false);
    }

    /**
     * A null widget keeps the plain vtn_card_hybrid_l1_r16x9 layout, and every non-null widget
     * gets one of the sized "hl" layouts.
     */
    private int getVtnLayoutResource(VtnBaseWidget widget) {
        int layout_id = R.layout.vtn_card_hybrid_l1_r16x9;

        if ( widget != null ) {
            String type = widget.getType();
            // The only case is empty, so every type, "DownloadHorizontalListing" included, reaches
            // the size switch below.
            switch (type) {
                case "DownloadHorizontalListing" :
                    break;
            }

            String listingSize = VtnUtilWidget.getCardSizeEnum(widget);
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
                // An unknown size falls back to md. For example, "xxl" gives hl_xxl, while "2xl"
                // gives hl_md.
                default:
                    layout_id = R.layout.vtn_card_hybrid_l1_r16x9_hl_md;
                    break;
            }
        }
        return layout_id;
    }
}
