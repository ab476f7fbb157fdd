/*
 * Renders a tuple widget by handing it to an L2 poster render, chosen by card ratio, which draws
 * into the tuple view's content_space container. The content_space lookup is cached in a holder
 * kept as the view's tag. A new 3:4 or 16:9 render is built on every call. Both are anonymous
 * subclasses that pass their card clicks to this render's fireOnVtnTupleCardClicked, so listeners
 * of the tuple see taps on the inner cards.
 */
package com.jalnelin.render.lib.hybrid.poster.l2.tuple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.l2.r16x9.VtnHybridPosterL2r16x9Render;
import com.jalnelin.render.lib.hybrid.poster.l2.r3x4.VtnHybridPosterL2r3x4Render;

import java.util.Map;

public abstract class VtnCompositeListHybridPosterL2TupleRender extends VtnBaseTupleRender {
    public VtnCompositeListHybridPosterL2TupleRender(Context ctx) {
        super(ctx);
    }

    public void renderCardView(View cardItemView, Object tuples) {
        VtnCompositeListHybridPosterL2TupleVH vh = null;

        // Any other object, including null, leaves the view as it was.
        if (!(tuples instanceof VtnBaseWidget)) {
            return;
        }

        VtnBaseWidget w = (VtnBaseWidget) (tuples);
        // A missing tag or a tag of another type leaves vh null, so a new holder is built and
        // replaces that tag.
        if (cardItemView.getTag() instanceof VtnCompositeListHybridPosterL2TupleVH){
             vh = (VtnCompositeListHybridPosterL2TupleVH)cardItemView.getTag();
        }
        if (vh == null){
            vh = new VtnCompositeListHybridPosterL2TupleVH();
            vh.content_space = (ViewGroup) cardItemView.findViewById(R.id.content_space);
            cardItemView.setTag(vh);
        }

        // Pick the poster render that matches the widget's card ratio
        (VtnUtilWidget.isCardRatio3x4(w) ? new VtnHybridPosterL2r3x4Render(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View v, Object dataModel, Map<String, String> cardEventData) {
                // Clicks are forwarded unchanged, with the inner card's view, model and event
                // data.
                VtnCompositeListHybridPosterL2TupleRender.this.fireOnVtnTupleCardClicked(v, dataModel, cardEventData);
            }
        } : new VtnHybridPosterL2r16x9Render(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View v, Object dataModel, Map<String, String> cardEventData) {
                // Any widget that is not 3:4 falls to this 16:9 render.
                VtnCompositeListHybridPosterL2TupleRender.this.fireOnVtnTupleCardClicked(v, dataModel, cardEventData);
            }
        }).renderWidgetCards(vh.content_space, w);
    }
}
