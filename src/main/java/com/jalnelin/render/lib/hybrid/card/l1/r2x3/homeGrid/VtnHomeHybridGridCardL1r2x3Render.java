/*
 * Renders a 2x3 hybrid card for the home grid by always inflating the grid xxl layout, without
 * attaching it to parent. getVtnLayoutResource ignores its widget argument, so any type, any size
 * and even a null widget all give the same layout.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r2x3.homeGrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;

public abstract class VtnHomeHybridGridCardL1r2x3Render extends VtnHybridCardL1BaseRender {

    public VtnHomeHybridGridCardL1r2x3Render(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget vtnWidget) {
        return LayoutInflater.from(mContext).inflate(
                getVtnLayoutResource(vtnWidget), parent, false
        );
    }

    private int getVtnLayoutResource(VtnBaseWidget vtnWidget) {
        return R.layout.vtn_card_hybrid_l1_r2x3_gl_xxl;
    }
}
