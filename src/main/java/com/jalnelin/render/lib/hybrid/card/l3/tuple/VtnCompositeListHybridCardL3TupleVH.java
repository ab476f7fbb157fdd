/*
 * Caches the tuple's GridLayout so it is looked up only once per view.
 */
package com.jalnelin.render.lib.hybrid.card.l3.tuple;

import android.widget.GridLayout;

class VtnCompositeListHybridCardL3TupleVH {

  public GridLayout grid_layout;
}
