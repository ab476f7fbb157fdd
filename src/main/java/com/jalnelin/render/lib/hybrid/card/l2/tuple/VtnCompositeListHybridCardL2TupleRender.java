/*
 * Renders a tuple of hybrid L2 cards into a GridLayout inside the tuple's view. renderCardView
 * caches the GridLayout lookup in a view holder stored as the view's tag. It then picks a card
 * renderer by ratio and delegates the widget to it. Each renderer is an anonymous subclass that
 * forwards card clicks to fireOnVtnTupleCardClicked, so clicks surface at tuple level whatever the
 * ratio.
 */
package com.jalnelin.render.lib.hybrid.card.l2.tuple;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l2.base.VtnHybridCardL2BaseRender;
import com.jalnelin.render.lib.hybrid.card.l2.r16x9.VtnHybridCardL2r16x9Render;
import com.jalnelin.render.lib.hybrid.card.l2.r1x1.VtnHybridCardL2r1x1Render;
import com.jalnelin.render.lib.hybrid.card.l2.r2x3.VtnHybridCardL2r2x3Render;
import com.jalnelin.render.lib.hybrid.card.l2.r3x4.VtnHybridCardL2r3x4Render;

import java.util.Map;

public abstract class VtnCompositeListHybridCardL2TupleRender extends VtnBaseTupleRender {
    public VtnCompositeListHybridCardL2TupleRender(Context context) {
        super(context);
    }

    /**
     * Does nothing unless dataObject is a VtnBaseWidget. renderView must contain a GridLayout with
     * id grid_layout, which is looked up once and then cached.
     */
    public void renderCardView(View renderView, Object dataObject) {
        if (dataObject instanceof VtnBaseWidget) {

            VtnBaseWidget widget = (VtnBaseWidget) dataObject;
            VtnCompositeListHybridCardL2TupleVH vh = null;
            // A recycled view that already carries this holder as its tag skips the lookup; any
            // other tag is replaced by the setTag below.
            if (renderView.getTag() instanceof VtnCompositeListHybridCardL2TupleVH) {
                vh = (VtnCompositeListHybridCardL2TupleVH) renderView.getTag();
            }

            if (null == vh) {
                vh = new VtnCompositeListHybridCardL2TupleVH();
                vh.grid_layout = (GridLayout) renderView.findViewById(R.id.grid_layout);
                renderView.setTag(vh);
            }

            // Pick the card renderer from the widget's card or image ratio; 16x9 is the fallback.
            VtnHybridCardL2BaseRender cardRender = null;
            // Checks run in order, so a widget matching several ratios takes the first one: 1x1
            // wins over 2x3, and the 3x4 branch accepts either the card ratio or the image ratio.
            if (VtnUtilWidget.isCardRatio1x1(widget)) {
                // A new renderer is built on every call rather than cached.
                cardRender = new VtnHybridCardL2r1x1Render(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View v, Object widget, Map<String, String> cardContext) {
                        // The qualified this reaches the enclosing tuple render, so all four ratio
                        // renderers report clicks through the same handler.
                        VtnCompositeListHybridCardL2TupleRender.this.fireOnVtnTupleCardClicked(v, widget, cardContext);
                    }
                };
            } else if (VtnUtilWidget.isCardRatio2x3(widget)) {
                cardRender = new VtnHybridCardL2r2x3Render(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View v, Object widget, Map<String, String> cardContext) {
                        VtnCompositeListHybridCardL2TupleRender.this.fireOnVtnTupleCardClicked(v, widget, cardContext);
                    }
                };
            } else if (VtnUtilWidget.isCardRatio3x4(widget) || VtnUtilWidget.isImageRatio3x4(widget)) {
                cardRender = new VtnHybridCardL2r3x4Render(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View v, Object widget, Map<String, String> cardContext) {
                        VtnCompositeListHybridCardL2TupleRender.this.fireOnVtnTupleCardClicked(v, widget, cardContext);
                    }
                };
            } else {
                cardRender = new VtnHybridCardL2r16x9Render(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View v, Object widget, Map<String, String> cardContext) {
                        VtnCompositeListHybridCardL2TupleRender.this.fireOnVtnTupleCardClicked(v, widget, cardContext);
                    }
                };
            }

            // Hands the cached grid and the widget to the chosen renderer's renderWidgetCards.
            cardRender.renderWidgetCards(vh.grid_layout, widget);
        }
    }


}
