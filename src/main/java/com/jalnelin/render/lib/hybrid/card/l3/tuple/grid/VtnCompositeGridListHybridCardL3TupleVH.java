/*
 * Caches the grid tuple's GridLayout reference for reuse through the view's tag.
 */
package com.jalnelin.render.lib.hybrid.card.l3.tuple.grid;

import android.widget.GridLayout;

public class VtnCompositeGridListHybridCardL3TupleVH {

  public GridLayout grid_layout;
}
