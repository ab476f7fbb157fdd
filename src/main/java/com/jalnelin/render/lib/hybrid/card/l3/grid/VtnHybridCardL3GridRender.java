/*
 * Marks a grid variant of the level-three base renderer. It adds no behaviour, only forwards the
 * context, and stays abstract.
 */
package com.jalnelin.render.lib.hybrid.card.l3.grid;

import android.content.Context;

import com.jalnelin.render.lib.hybrid.card.l3.base.VtnHybridCardL3BaseRender;

public abstract class VtnHybridCardL3GridRender extends VtnHybridCardL3BaseRender {

    public VtnHybridCardL3GridRender(Context ctx) {
        super(ctx);
    }
}
