/*
 * A view holder with one public GridLayout field, null until assigned.
 */
package com.jalnelin.render.lib.hybrid.card.l1.tuple;

import android.widget.GridLayout;

class VtnCompositeListHybridCardL1TupleVH {
  public GridLayout grid_layout;
}
