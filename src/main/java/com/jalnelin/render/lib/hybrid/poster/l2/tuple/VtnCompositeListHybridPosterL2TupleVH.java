/*
 * Caches the tuple view's content_space container, stored as that view's tag.
 */
package com.jalnelin.render.lib.hybrid.poster.l2.tuple;

import android.view.ViewGroup;

class VtnCompositeListHybridPosterL2TupleVH {
    public ViewGroup content_space;
}
