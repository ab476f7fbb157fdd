/*
 * Holds the content_space container found once per card view.
 */
package com.jalnelin.render.lib.hybrid.poster.l3.tuple;

import android.view.ViewGroup;

class VtnCompositeListHybridPosterL3TupleVH {

    public ViewGroup content_space;
}
