/*
 * Holds the GridLayout that the composite grid tuple renderer caches in a view's tag.
 */
package com.jalnelin.render.lib.hybrid.card.l2.tuple.grid;

import android.widget.GridLayout;

public class VtnCompositeGridListHybridCardL2TupleVH {
    public GridLayout grid_layout;

    public VtnCompositeGridListHybridCardL2TupleVH() {}
}
