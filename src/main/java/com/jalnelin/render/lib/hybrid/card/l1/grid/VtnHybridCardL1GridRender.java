/*
 * An abstract renderer that passes its Context to the base card renderer and adds nothing else.
 */
package com.jalnelin.render.lib.hybrid.card.l1.grid;

import android.content.Context;

import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;

public abstract class VtnHybridCardL1GridRender extends VtnHybridCardL1BaseRender {

    public VtnHybridCardL1GridRender(Context context) {
        super(context);
    }

}
