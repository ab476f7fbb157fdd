/*
 * Abstract base for grid card renderers that adds nothing to the base renderer beyond passing the
 * context through.
 */
package com.jalnelin.render.lib.hybrid.card.l2.grid;

import android.content.Context;

import com.jalnelin.render.lib.hybrid.card.l2.base.VtnHybridCardL2BaseRender;

public abstract class VtnHybridCardL2GridRender extends VtnHybridCardL2BaseRender {
    public VtnHybridCardL2GridRender (Context ctx) {
        super(ctx);
    }
}
