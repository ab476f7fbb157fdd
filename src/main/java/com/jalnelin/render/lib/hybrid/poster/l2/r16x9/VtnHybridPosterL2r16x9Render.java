/*
 * Fixes the L2 poster to its 16:9 layout: this render only inflates that layout, and the base
 * render binds the data into it.
 */
package com.jalnelin.render.lib.hybrid.poster.l2.r16x9;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.l2.base.VtnHybridPosterL2BaseRender;

public abstract class VtnHybridPosterL2r16x9Render extends VtnHybridPosterL2BaseRender {

    public VtnHybridPosterL2r16x9Render(Context mContext) {
        super(mContext);
    }


    @Override
    protected View getCardView(ViewGroup parentView, VtnBaseWidget renderWidget) {
        // attachToRoot is false, so the parent is used only for layout params and the caller adds
        // the view.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_poster_hybrid_l2_r16x9, parentView, false);
    }
}
