/*
 * Renders a tuple of home-grid hybrid cards into a GridLayout cached on the view's tag. The ratio
 * comes first from the shared static VtnHybridCardUtils.mLastKnownCardRatio, and only from the
 * widget when that is empty. The ratio string then picks one of three home-grid renders, built
 * fresh per call, which fill the grid. Clicks always go to fireOnVtnTupleCardClicked, while
 * watch-list events reach the abstract hooks only from the 16x9 render.
 */
package com.jalnelin.render.lib.hybrid.card.l1.tuple.grid;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;
import com.jalnelin.render.lib.hybrid.card.l1.r16x9.homeGrid.VtnHomeHybridGridCardL1r16x9Render;
import com.jalnelin.render.lib.hybrid.card.l1.r2x3.homeGrid.VtnHomeHybridGridCardL1r2x3Render;
import com.jalnelin.render.lib.hybrid.card.l1.r3x4.homeGrid.VtnHomeHybridGridCardL1r3x4Render;
import com.jalnelin.render.lib.hybrid.card.utils.VtnHybridCardUtils;

import java.util.Map;

public abstract class VtnCompositeGridListHybridCardL1TupleRender extends VtnBaseTupleRender {

  public VtnCompositeGridListHybridCardL1TupleRender(Context context) {
    super(context);
  }

  public void renderCardView(final View view, final Object obj) {
    // Objects that are not widgets are skipped without touching the view.
    if(obj instanceof VtnBaseWidget) {
      VtnBaseWidget widget = (VtnBaseWidget) obj;
      VtnCompositeGridListHybridCardL1TupleVH vh = null;
      Object tag = view.getTag();
      // An existing holder is reused, and a tag of another type is overwritten below.
      if( tag instanceof VtnCompositeGridListHybridCardL1TupleVH ) {
        vh = (VtnCompositeGridListHybridCardL1TupleVH) tag;
      }
      if( vh == null ) {
        vh = new VtnCompositeGridListHybridCardL1TupleVH();
        vh.grid_layout = (GridLayout) view.findViewById(R.id.grid_layout);
        view.setTag( vh );
      }
      VtnHybridCardL1BaseRender render;
      String cardRatio;
      // This shared value overrides the widget's own ratio. For example, if it holds "3x4" and the
      // widget is 2x3, the 3x4 render is used.
      if( !VtnUtils.isEmptyStr(VtnHybridCardUtils.mLastKnownCardRatio) ) {
        cardRatio = VtnHybridCardUtils.mLastKnownCardRatio;
      } else if( VtnUtilWidget.isCardRatio2x3(widget) ) {
        cardRatio = "2x3";
      } else if( VtnUtilWidget.isCardRatio3x4(widget) || VtnUtilWidget.isImageRatio3x4(widget) ) {
        cardRatio = "3x4";
      } else {
        cardRatio = "16x9";
      }
      // Any string other than "2x3" or "3x4", including one held in the shared value, falls
      // through to the 16x9 render.
      if( cardRatio.equals("2x3") ) {
        render = new VtnHomeHybridGridCardL1r2x3Render(mContext) {
          @Override
          protected void fireOnVtnCardClicked(View view, Object widgetCard, Map<String, String> extra) {
            fireOnVtnTupleCardClicked(view, widgetCard, extra);
          }

          @Override
          protected void fireOnWatchListCardChanged(View view, long episodeId) {
          }
          // Watch-list events from 2x3 and 3x4 cards are dropped by these empty bodies.
          @Override
          protected void fireOnWatchListCardRemoved(View view, long episodeId) {
          }
        };
      } else if( cardRatio.equals("3x4") ) {
        // This render always inflates the grid xxl layout, so the card size is not used for 3x4
        // here.
        render = new VtnHomeHybridGridCardL1r3x4Render(mContext) {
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
        render = new VtnHomeHybridGridCardL1r16x9Render(mContext) {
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
      // The render fills the cached grid, so the grid must have been looked up first on a fresh
      // view.
      render.renderWidgetCards(vh.grid_layout, widget);
    }
  }

  /**
   * Subclasses implement these hooks, and they are reached only from 16x9 home-grid cards.
   */
  protected abstract void fireOnVtnWatchListCardChanged(View view, long episodeId);
  protected abstract void fireOnVtnWatchListCardRemoved(View view, long episodeId);

}
