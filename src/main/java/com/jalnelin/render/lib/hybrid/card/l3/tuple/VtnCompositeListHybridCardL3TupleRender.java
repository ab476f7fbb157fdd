/*
 * Renders a composite list tuple by drawing its widget's cards into one GridLayout. A view holder
 * stored in the view's tag caches the grid lookup across binds. The widget's ratio picks the card
 * renderer: 1:1 first, then 3:4 by card or image ratio, and 16:9 for anything else. Each renderer
 * is an anonymous subclass whose card-click callback forwards to this tuple's
 * fireOnVtnTupleCardClicked, so clicks are reported at tuple level.
 */
package com.jalnelin.render.lib.hybrid.card.l3.tuple;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l3.r16x9.VtnHybridCardL3r16x9Render;
import com.jalnelin.render.lib.hybrid.card.l3.r1x1.VtnHybridCardL3r1x1Render;
import com.jalnelin.render.lib.hybrid.card.l3.r3x4.VtnHybridCardL3r3x4Render;

import java.util.Map;

public abstract class VtnCompositeListHybridCardL3TupleRender
    extends VtnBaseTupleRender {

  public VtnCompositeListHybridCardL3TupleRender(Context context) {
    super(context);
  }

  public void renderCardView(View view, Object item) {

    // Items that are not widgets are ignored and the view is left as it was.
    if ((item instanceof VtnBaseWidget)) {

      final VtnBaseWidget widget = (VtnBaseWidget) item;
      // The instanceof check guards against a tag of another type, which would otherwise throw
      // ClassCastException; such a tag is replaced by a fresh holder below.
      VtnCompositeListHybridCardL3TupleVH viewHolder = (VtnCompositeListHybridCardL3TupleVH) ((view.getTag() instanceof VtnCompositeListHybridCardL3TupleVH) ? view.getTag() : null);

      // Only the first bind of a view looks up grid_layout; later binds reuse the cached
      // reference.
      if (viewHolder == null) {
        viewHolder = new VtnCompositeListHybridCardL3TupleVH();
        viewHolder.grid_layout = (GridLayout) view.findViewById(R.id.grid_layout);
        view.setTag(viewHolder);
      }

      // Order matters here: a widget that passes both the 1:1 and the 3:4 checks is drawn as 1:1.
      if (VtnUtilWidget.isCardRatio1x1(widget)) {

        // A new renderer is built on every bind, so none of its state carries over between items.
        VtnHybridCardL3r1x1Render render =
            new VtnHybridCardL3r1x1Render(mContext) {
              @Override
              protected void fireOnVtnCardClicked(
                  View view,
                  Object item,
                  Map<String, String> view_action_tags) {
                // Qualified this reaches the enclosing tuple render, not the anonymous card
                // render.
                VtnCompositeListHybridCardL3TupleRender.this.fireOnVtnTupleCardClicked(view, item, view_action_tags);
              }
            };

        render.renderWidgetCards(viewHolder.grid_layout, widget);

      } else if (VtnUtilWidget.isCardRatio3x4(widget) ||
          VtnUtilWidget.isImageRatio3x4(widget)) {

        VtnHybridCardL3r3x4Render render =
            new VtnHybridCardL3r3x4Render(mContext) {
              @Override
              protected void fireOnVtnCardClicked(
                  View view,
                  Object item,
                  Map<String, String> view_action_tags) {
                VtnCompositeListHybridCardL3TupleRender.this.fireOnVtnTupleCardClicked(view, item, view_action_tags);
              }
            };

        render.renderWidgetCards(viewHolder.grid_layout, widget);

      } else {

        // Fallback for every other ratio, including widgets where no ratio check matched.
        VtnHybridCardL3r16x9Render render =
            new VtnHybridCardL3r16x9Render(mContext) {
              @Override
              protected void fireOnVtnCardClicked(
                  View view,
                  Object item,
                  Map<String, String> view_action_tags) {
                VtnCompositeListHybridCardL3TupleRender.this.fireOnVtnTupleCardClicked(view, item, view_action_tags);
              }
            };

        render.renderWidgetCards(viewHolder.grid_layout, widget);
      }
    }
  }
}
