/*
 * Same shape as the L1 holder: one public GridLayout, initially null.
 */
package com.jalnelin.render.lib.hybrid.card.l2.tuple;

import android.widget.GridLayout;

class VtnCompositeListHybridCardL2TupleVH {
  public GridLayout grid_layout;
}
