/*
 * Inflates every home grid 16:9 card from a single fixed layout.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r16x9.homeGrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;

public abstract class VtnHomeHybridGridCardL1r16x9Render extends VtnHybridCardL1BaseRender {

    public VtnHomeHybridGridCardL1r16x9Render(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup listItem, VtnBaseWidget widget) {
        return LayoutInflater.from(mContext).inflate(getVtnLayoutResource(widget), listItem, false);
    }

    /**
     * The widget is ignored, so its type and card size never change the result. The layout
     * returned is the same one VtnHybridCardL1r16x9Render uses when a grid's size is unrecognised.
     */
    private int getVtnLayoutResource(VtnBaseWidget widget) {
        return R.layout.vtn_card_hybrid_l1_r16x9_gl_xxl;
    }
}
