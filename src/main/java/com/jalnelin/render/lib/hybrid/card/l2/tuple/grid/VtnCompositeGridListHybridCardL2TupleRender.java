/*
 * Draws one tuple cell as a grid of cards by handing its widget to one of four level-two hybrid
 * card renderers, chosen by the widget's aspect ratio. renderCardView keeps the cell's GridLayout
 * in a holder stored in the view's tag, so the lookup runs once per reused view. Each chosen
 * renderer is an anonymous subclass whose card-click hook forwards to this tuple's click hook,
 * passing on the view, widget and parameters unchanged.
 */
package com.jalnelin.render.lib.hybrid.card.l2.tuple.grid;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l2.r16x9.VtnHybridCardL2r16x9Render;
import com.jalnelin.render.lib.hybrid.card.l2.r1x1.VtnHybridCardL2r1x1Render;
import com.jalnelin.render.lib.hybrid.card.l2.r2x3.VtnHybridCardL2r2x3Render;
import com.jalnelin.render.lib.hybrid.card.l2.r3x4.VtnHybridCardL2r3x4Render;

import java.util.Map;

public abstract class VtnCompositeGridListHybridCardL2TupleRender extends VtnBaseTupleRender {

  public VtnCompositeGridListHybridCardL2TupleRender(Context ctx) {
    super(ctx);
  }

  /**
   * Does nothing when itemWidget is not a VtnBaseWidget, null included, and leaves the view as it
   * was.
   */
  public void renderCardView(View view, Object itemWidget) {
    if (itemWidget instanceof VtnBaseWidget) {
      VtnBaseWidget widget = (VtnBaseWidget) itemWidget;

      VtnCompositeGridListHybridCardL2TupleVH vh = null;
      // A tag of another type counts as no tag and is overwritten below.
      if (view.getTag() instanceof VtnCompositeGridListHybridCardL2TupleVH) {
        vh = (VtnCompositeGridListHybridCardL2TupleVH) view.getTag();
      }

      if (vh == null) {
        vh = new VtnCompositeGridListHybridCardL2TupleVH();
        vh.grid_layout = (GridLayout) view.findViewById(R.id.grid_layout);
        view.setTag(vh);
      }

      // The checks run in order and the first match wins, so a widget that reports both 1x1 and
      // 3x4 gets the 1x1 renderer. A widget matching none falls to 16x9. A new renderer is built
      // on every call.
      if (VtnUtilWidget.isCardRatio1x1(widget)) {
        new VtnHybridCardL2r1x1Render(mContext) {
          @Override
          protected void fireOnVtnCardClicked(
              View view, Object itemWidget, Map<String, String> params) {
            VtnCompositeGridListHybridCardL2TupleRender.this.fireOnVtnTupleCardClicked(
                view, itemWidget, params);
          }
        }.renderWidgetCards(vh.grid_layout, widget);
      } else if (VtnUtilWidget.isCardRatio2x3(widget)) {
        new VtnHybridCardL2r2x3Render(mContext) {
          @Override
          protected void fireOnVtnCardClicked(
              View view, Object itemWidget, Map<String, String> params) {
            VtnCompositeGridListHybridCardL2TupleRender.this.fireOnVtnTupleCardClicked(
                view, itemWidget, params);
          }
        }.renderWidgetCards(vh.grid_layout, widget);
      } else if (VtnUtilWidget.isCardRatio3x4(widget) || VtnUtilWidget.isImageRatio3x4(widget)) {
        new VtnHybridCardL2r3x4Render(mContext) {
          @Override
          protected void fireOnVtnCardClicked(
              View view, Object itemWidget, Map<String, String> params) {
            VtnCompositeGridListHybridCardL2TupleRender.this.fireOnVtnTupleCardClicked(
                view, itemWidget, params);
          }
        }.renderWidgetCards(vh.grid_layout, widget);
      } else {
        new VtnHybridCardL2r16x9Render(mContext) {
          @Override
          protected void fireOnVtnCardClicked(
              View view, Object itemWidget, Map<String, String> params) {
            VtnCompositeGridListHybridCardL2TupleRender.this.fireOnVtnTupleCardClicked(
                view, itemWidget, params);
          }
        }.renderWidgetCards(vh.grid_layout, widget);
      }
    }
  }
}
