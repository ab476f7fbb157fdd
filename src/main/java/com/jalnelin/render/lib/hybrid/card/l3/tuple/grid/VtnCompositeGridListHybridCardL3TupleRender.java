/*
 * Renders a composite grid-list tuple by drawing its widget's cards into one GridLayout. A
 * grid-specific view holder kept in the view's tag avoids repeated lookups. The widget's ratio
 * checks pick a 1:1, 3:4 or 16:9 card renderer, in that order. Each renderer is an anonymous
 * subclass that sends card clicks back through this tuple's fireOnVtnTupleCardClicked.
 */
package com.jalnelin.render.lib.hybrid.card.l3.tuple.grid;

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

public abstract class VtnCompositeGridListHybridCardL3TupleRender extends VtnBaseTupleRender {

  public VtnCompositeGridListHybridCardL3TupleRender(Context context) {
    super(context);
  }

  public void renderCardView(View view, Object item) {

    if ((item instanceof VtnBaseWidget)) {

      final VtnBaseWidget widget = (VtnBaseWidget) item;
      // This holder type is distinct from the list tuple's holder, so a view tagged by the list
      // render gets a new grid holder here.
      VtnCompositeGridListHybridCardL3TupleVH viewHolder = (VtnCompositeGridListHybridCardL3TupleVH) ((view.getTag() instanceof VtnCompositeGridListHybridCardL3TupleVH) ? view.getTag() : null);

      if (viewHolder == null) {
        viewHolder = new VtnCompositeGridListHybridCardL3TupleVH();
        viewHolder.grid_layout = (GridLayout) view.findViewById(R.id.grid_layout);
        // Storing the holder in the tag lets the next bind skip findViewById.
        view.setTag(viewHolder);
      }

      // Checked before 3:4, so 1:1 wins when both checks pass.
      if (VtnUtilWidget.isCardRatio1x1(widget)) {

        VtnHybridCardL3r1x1Render render =
            new VtnHybridCardL3r1x1Render(mContext) {
              @Override
              protected void fireOnVtnCardClicked(
                  View view,
                  Object item,
                  Map<String, String> view_action_tags) {
                VtnCompositeGridListHybridCardL3TupleRender.this.fireOnVtnTupleCardClicked(view, item, view_action_tags);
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
                VtnCompositeGridListHybridCardL3TupleRender.this.fireOnVtnTupleCardClicked(view, item, view_action_tags);
              }
            };

        render.renderWidgetCards(viewHolder.grid_layout, widget);

      } else {

        VtnHybridCardL3r16x9Render render =
            new VtnHybridCardL3r16x9Render(mContext) {
              @Override
              protected void fireOnVtnCardClicked(
                  View view,
                  Object item,
                  Map<String, String> view_action_tags) {
                // Forwards to the outer grid tuple render, where click listeners are reported.
                VtnCompositeGridListHybridCardL3TupleRender.this.fireOnVtnTupleCardClicked(view, item, view_action_tags);
              }
            };

        render.renderWidgetCards(viewHolder.grid_layout, widget);
      }
    }
  }
}
