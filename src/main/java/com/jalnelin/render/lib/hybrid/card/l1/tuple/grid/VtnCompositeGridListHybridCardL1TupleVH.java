/*
 * Holds the GridLayout found in a tuple view, stored as that view's tag.
 */
package com.jalnelin.render.lib.hybrid.card.l1.tuple.grid;

import android.widget.GridLayout;

class VtnCompositeGridListHybridCardL1TupleVH {
  public GridLayout grid_layout;
}
