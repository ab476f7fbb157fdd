package com.jalnelin.render.lib.hybrid.poster.l1.tuple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.l1.base.VtnHybridPosterL1BaseRender;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;

import java.util.Map;

/**
 * A row of L1 hybrid posters: each card of the widget is drawn by the L1 poster render into the
 * row's content_space; a poster tap is passed on as a tuple tap.
 */
public abstract class VtnCompositeListHybridPosterL1TupleRender extends VtnBaseTupleRender {

    public VtnCompositeListHybridPosterL1TupleRender(Context c) {
        super(c);
    }

    @Override
    public void renderCardView(View view, Object itemData) {
        if (itemData instanceof VtnBaseWidget) {
            ViewGroup contentSpace = (ViewGroup) view.findViewById(R.id.content_space);
            new VtnHybridPosterL1BaseRender(mContext) {
                @Override
                protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
                    return LayoutInflater.from(mContext).inflate(R.layout.vtn_poster_hybrid_l1, parent, false);
                }

                @Override
                protected void fireOnVtnCardClicked(View cardView, Object cardData, Map<String, String> extraParams) {
                    VtnCompositeListHybridPosterL1TupleRender.this.fireOnVtnTupleCardClicked(cardView, cardData, extraParams);
                }
            }.renderWidgetCards(contentSpace, (VtnBaseWidget) itemData);
        }
    }
}
