/*
 * Picks and inflates the layout for a 16:9 card from the widget's listing type and card size.
 * getCardView asks getVtnLayoutResource for a layout id and then inflates it, and every other step
 * is left to the base renderer and to concrete subclasses.
 */
package com.jalnelin.render.lib.hybrid.card.l2.r16x9;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l2.base.VtnHybridCardL2BaseRender;

public abstract class VtnHybridCardL2r16x9Render extends VtnHybridCardL2BaseRender {
    public VtnHybridCardL2r16x9Render(Context ctx) {
        super(ctx);
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout parameters and the
     * caller decides when to add the view.
     */
    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        int resource_id = getVtnLayoutResource(widget);
        return LayoutInflater.from(this.mContext).inflate(resource_id, parent, false);
    }

    /**
     * A null widget gets the plain 16:9 layout; otherwise the type picks the horizontal or grid
     * family and the size string picks the variant within it.
     */
    private int getVtnLayoutResource(VtnBaseWidget widget) {

        if(widget!=null) {

        switch(widget.getType()) {
            // any widget type other than a grid listing uses the horizontal layouts
            case ("HybridHorizontalListing"):
            default: {

                // Any size without its own case, "md" included, gets the medium horizontal layout,
                // so "xl" gives the xl layout and "huge" gives md.
                switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                    case ("xs"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_hl_xs;
                    }
                    case ("sm"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_hl_sm;
                    }
                    case ("lg"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_hl_lg;
                    }
                    case ("xl"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_hl_xl;
                    }
                    case ("xxl"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_hl_xxl;
                    }
                    default: {
                        return R.layout.vtn_card_hybrid_l2_r16x9_hl_md;
                    }
                }
            }

            // A string switch still matches this label although default comes earlier, so grid
            // widgets reach this block and not the horizontal one.
            case ("HybridGridListing"): {
                switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                    case ("xs"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_gl_xs;
                    }
                    case ("sm"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_gl_sm;
                    }
                    case ("lg"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_gl_lg;
                    }
                    case ("xl"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_gl_xl;
                    }
                    case ("xxl"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_gl_xxl;
                    }
                    case ("md"): {
                        return R.layout.vtn_card_hybrid_l2_r16x9_gl_md;
                    }
                    // Grid sizes fall back to xxl rather than md, which has its own case, so a
                    // size of "xxs" gives the xxl grid layout.
                    default: {
                        return R.layout.vtn_card_hybrid_l2_r16x9_gl_xxl;
                    }
                }
            }
        }

        } else {
            return R.layout.vtn_card_hybrid_l2_r16x9;
        }
    }
}
