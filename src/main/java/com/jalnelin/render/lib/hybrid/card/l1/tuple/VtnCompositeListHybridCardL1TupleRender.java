/*
 * Renders a tuple of hybrid cards into a GridLayout inside the given view. The grid reference is
 * cached in a holder kept as the view's tag, so recycled views skip the lookup. The widget's ratio
 * picks one of four card renders, and a fresh anonymous subclass is built on each call. Card
 * clicks always go to fireOnVtnTupleCardClicked. Watch-list changes and removals reach the two
 * abstract hooks only from the 16x9 render.
 */
package com.jalnelin.render.lib.hybrid.card.l1.tuple;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;
import com.jalnelin.render.lib.hybrid.card.l1.r16x9.VtnHybridCardL1r16x9Render;
import com.jalnelin.render.lib.hybrid.card.l1.r1x1.VtnHybridCardL1r1x1Render;
import com.jalnelin.render.lib.hybrid.card.l1.r2x3.VtnHybridCardL1r2x3Render;
import com.jalnelin.render.lib.hybrid.card.l1.r3x4.VtnHybridCardL1r3x4Render;

import java.util.Map;

public abstract class VtnCompositeListHybridCardL1TupleRender extends VtnBaseTupleRender {

  public VtnCompositeListHybridCardL1TupleRender(Context context) {
    super(context);
  }

  public void renderCardView(final View view, final Object obj) {
    // Any object that is not a VtnBaseWidget is ignored, and the view is left as it was.
    if(obj instanceof VtnBaseWidget) {
      VtnBaseWidget widget = (VtnBaseWidget) obj;
      VtnCompositeListHybridCardL1TupleVH vh = null;
      Object tag = view.getTag();
      // A tag of another type counts as no holder, and it is replaced by a new holder below.
      if( tag instanceof VtnCompositeListHybridCardL1TupleVH ) {
        vh = (VtnCompositeListHybridCardL1TupleVH) tag;
      }
      if( vh == null ) {
        vh = new VtnCompositeListHybridCardL1TupleVH();
        // The view must contain a view with id grid_layout, and that view must be a GridLayout, or
        // the cast fails.
        vh.grid_layout = (GridLayout) view.findViewById(R.id.grid_layout);
        view.setTag( vh );
      }
      VtnHybridCardL1BaseRender render;
      // The checks run in this order, and the first match wins. A widget failing isCardRatio3x4
      // but passing isImageRatio3x4 still gets the 3x4 render. A widget that matches none gets
      // 16x9.
      if( VtnUtilWidget.isCardRatio1x1(widget) ) {
        render = new VtnHybridCardL1r1x1Render(mContext) {
          @Override
          protected void fireOnVtnCardClicked(View view, Object widgetCard, Map<String, String> extra) {
            fireOnVtnTupleCardClicked(view, widgetCard, extra);
          }

          @Override
          protected void fireOnWatchListCardChanged(View view, long episodeId) {
          }
          @Override
          protected void fireOnWatchListCardRemoved(View view, long episodeId) {
          }
        };
      } else if( VtnUtilWidget.isCardRatio2x3(widget) ) {
        render = new VtnHybridCardL1r2x3Render(mContext) {
          @Override
          protected void fireOnVtnCardClicked(View view, Object widgetCard, Map<String, String> extra) {
            fireOnVtnTupleCardClicked(view, widgetCard, extra);
          }

          @Override
          protected void fireOnWatchListCardChanged(View view, long episodeId) {
          }
          @Override
          protected void fireOnWatchListCardRemoved(View view, long episodeId) {
          }
        };
      } else if( VtnUtilWidget.isCardRatio3x4(widget) || VtnUtilWidget.isImageRatio3x4(widget) ) {
        render = new VtnHybridCardL1r3x4Render(mContext) {
          @Override
          protected void fireOnVtnCardClicked(View view, Object widgetCard, Map<String, String> extra) {
            fireOnVtnTupleCardClicked(view, widgetCard, extra);
          }
          @Override
          protected void fireOnWatchListCardChanged(View view, long episodeId) {
          }
          @Override
          protected void fireOnWatchListCardRemoved(View view, long episodeId) {
          }
        };
      } else {
        // Only this render forwards watch-list events to the abstract hooks below.
        render = new VtnHybridCardL1r16x9Render(mContext) {
          @Override
          protected void fireOnVtnCardClicked(View view, Object widgetCard, Map<String, String> extra) {
            fireOnVtnTupleCardClicked(view, widgetCard, extra);
          }
          @Override
          protected void fireOnWatchListCardChanged(View view, long episodeId) {
            fireOnVtnWatchListCardChanged(view, episodeId);
          }
          @Override
          protected void fireOnWatchListCardRemoved(View view, long episodeId) {
            fireOnVtnWatchListCardRemoved(view, episodeId);
          }
        };
      }
      // The chosen render fills the cached grid from the widget, so the grid lookup above must run
      // first on a fresh view.
      render.renderWidgetCards(vh.grid_layout, widget);
    }
  }

  /**
   * Subclasses implement these hooks, and they are reached only from 16x9 cards.
   */
  protected abstract void fireOnVtnWatchListCardChanged(View view, long episodeId);
  protected abstract void fireOnVtnWatchListCardRemoved(View view, long episodeId);

}
