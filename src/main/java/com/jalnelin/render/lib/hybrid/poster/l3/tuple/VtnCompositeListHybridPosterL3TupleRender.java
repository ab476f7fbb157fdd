/*
 * Binds a widget item to a recycled tuple card view. It caches the view's content_space container
 * in a holder stored as the view tag, then hands that container and the widget to a fresh
 * VtnHybridPosterL3BaseRender. Card clicks from that render are forwarded to this render's
 * fireOnVtnTupleCardClicked.
 */
package com.jalnelin.render.lib.hybrid.poster.l3.tuple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.l3.base.VtnHybridPosterL3BaseRender;

import java.util.Map;

public abstract class VtnCompositeListHybridPosterL3TupleRender extends VtnBaseTupleRender {

    public VtnCompositeListHybridPosterL3TupleRender(Context c) {
        super(c);
    }

    @Override
    public void renderCardView(View view, Object itemData) {
        // Items that are not a VtnBaseWidget leave the view untouched.
        if(itemData instanceof VtnBaseWidget) {
            VtnBaseWidget widgetData = (VtnBaseWidget) itemData;
            // A tag of any other type counts as no holder and is overwritten below, so
            // content_space is looked up only once per view.
            VtnCompositeListHybridPosterL3TupleVH viewHolder = (view.getTag() instanceof VtnCompositeListHybridPosterL3TupleVH) ? (VtnCompositeListHybridPosterL3TupleVH)view.getTag() : null;
            if(viewHolder==null) {
                viewHolder = new VtnCompositeListHybridPosterL3TupleVH();
                viewHolder.content_space = (ViewGroup) view.findViewById(R.id.content_space);
                view.setTag(viewHolder);
            }
            new VtnHybridPosterL3BaseRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View cardView, Object vtnCardJson, Map<String,String> extraParams) {
                    VtnCompositeListHybridPosterL3TupleRender.this.fireOnVtnTupleCardClicked(cardView, vtnCardJson, extraParams);
                }
            }.renderWidgetCards(viewHolder.content_space, widgetData);
        }
    }


}
