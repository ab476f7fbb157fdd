/*
 * Supplies the 3:4 poster layout to the shared L2 poster render. The class is abstract, so callers
 * subclass it; the tuple render does this with anonymous classes to route card clicks.
 */
package com.jalnelin.render.lib.hybrid.poster.l2.r3x4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.l2.base.VtnHybridPosterL2BaseRender;

public abstract class VtnHybridPosterL2r3x4Render extends VtnHybridPosterL2BaseRender {
    public VtnHybridPosterL2r3x4Render(Context ctx) {
        super(ctx);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        // Passing false inflates without attaching: the parent only supplies layout params, and
        // the caller adds the view.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_poster_hybrid_l2_r3x4, parent, false);
    }
}
