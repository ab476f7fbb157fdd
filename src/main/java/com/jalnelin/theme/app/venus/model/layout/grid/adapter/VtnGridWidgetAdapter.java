/*
 * Inflates one layout per grid cell and fills it by choosing a card renderer from the runtime type
 * of each data item. For videos, widget items and hybrid cards, the choice also depends on the
 * enclosing widget's type string or layout number. Each renderer is an anonymous subclass whose
 * click hook forwards to the abstract onVtnCardClicked, so concrete subclasses decide what a tap
 * does; only the grid video renderer also forwards watch-list removals. RSS node items are the
 * exception: their click stores the item and a label in static fields of VtnRSSFeedObjUtils, and
 * only then starts the RSS feed activity.
 */
package com.jalnelin.theme.app.venus.model.layout.grid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.ticket.VtnTicketCardData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeItems;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;
import com.jalnelin.render.lib.hybrid.card.l1.grid.VtnHybridCardL1GridRender;
import com.jalnelin.render.lib.hybrid.card.l2.grid.VtnHybridCardL2GridRender;
import com.jalnelin.render.lib.hybrid.card.l3.grid.VtnHybridCardL3GridRender;
import com.jalnelin.render.lib.hybrid.rssCard.l1.VtnHybridRssCardL1BaseRender;
import com.jalnelin.theme.app.venus.activity.BaseRSSFeedActivity;
import com.jalnelin.theme.app.venus.model.epg.compositeEpg.VtnLinearCompositeEpgTupleRender;
import com.jalnelin.theme.app.venus.model.movie.card.VtnMovieCardRender;
import com.jalnelin.theme.app.venus.model.rssFeed.fragment.VtnRSSFeedObjUtils;
import com.jalnelin.theme.app.venus.model.show.card.VtnShowCardRender;
import com.jalnelin.theme.app.venus.model.ticket.card.grid.l1.VtnGridTicketCardL1Render;
import com.jalnelin.theme.app.venus.model.video.card.grid.VtnVideoCardRender;
import com.jalnelin.theme.app.venus.model.video.card.list.VtnListVideoCardL2Render;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.List;
import java.util.Map;

/**
 * Abstract: subclasses supply the click and watch-list-removal handlers that the renderers below
 * report to.
 */
public abstract class VtnGridWidgetAdapter extends VtnBaseGridWidgetAdapter {

  private String TAG = VtnGridWidgetAdapter.class.getSimpleName();
  /**
   * The layout resource passed to the constructor, kept so getVtnCardView can inflate it for every
   * cell.
   */
  private final int mResId;

  public VtnGridWidgetAdapter(Context context, int resId, List<Object> list) {
    super(context, resId, list);
    mResId = resId;
  }

  @Override
  protected View getVtnCardView(Object vtnCardData, View convertView, ViewGroup parent) {
    // Inflates a fresh view on every call and ignores convertView, so no cell view is reused;
    // attachToRoot false applies the parent's layout params without adding the view to it.
    return LayoutInflater.from(getContext()).inflate(mResId, parent, false);
  }

  @Override
  protected void renderVtnCardView(Object vtnCardData, View vtnCardView) {
    // The widget may be null; widget_type then stays empty, so neither named-type check matches:
    // videos fall to VtnVideoCardRender and VtnWidget items render nothing.
    VtnWidget mVtnWidget = getVtnWidget();
    String widget_type = "";

    if (mVtnWidget != null) {
      widget_type = mVtnWidget.getType();
    }

    // The first matching instanceof wins, and an item of any type not listed leaves the inflated
    // view unfilled.
    if (vtnCardData instanceof VtnMovieData) {
      new VtnMovieCardRender(mContext) {
        protected void fireOnVtnCardClicked(View card_view, Object data, Map<String, String> extra) {
          VtnGridWidgetAdapter.this.onVtnCardClicked(card_view, data, extra);
        }
      }.renderCardView(vtnCardView, vtnCardData);
    } else if (vtnCardData instanceof VtnShowCardData) {
      new VtnShowCardRender(mContext) {
        protected void fireOnVtnCardClicked(View card_view, Object data, Map<String, String> extra) {
          VtnGridWidgetAdapter.this.onVtnCardClicked(card_view, data, extra);
        }
      }.renderCardView(vtnCardView, vtnCardData);
    } else if (vtnCardData instanceof VtnVideoData) {
      // For example, widget type "VideoVerticalListing" selects the list L2 card even inside this
      // grid adapter; any other type, including the empty default, uses the grid video card.
      if ("VideoVerticalListing".equals(widget_type)) {
        new VtnListVideoCardL2Render(mContext) {
          protected void fireOnVtnCardClicked(View card_view, Object data, Map<String, String> extra) {
            VtnGridWidgetAdapter.this.onVtnCardClicked(card_view, data, extra);
          }

          // In this list layout, watch-list changes and removals are not passed on to the adapter.
          @Override
          protected void fireOnWatchListCardChanged(View card_view, long id) {

          }

          @Override
          protected void fireOnWatchListCardRemoved(View card_view, long id) {

          }
        }.renderCardView(vtnCardView, vtnCardData);
      } else {
        new VtnVideoCardRender(mContext) {
          @Override
          protected void fireOnVtnCardClicked(View card_view, Object data, Map<String, String> extra) {
            VtnGridWidgetAdapter.this.onVtnCardClicked(card_view, data, extra);
          }

          @Override
          protected void fireOnWatchListCardChanged(View card_view, long id) {

          }

          @Override
          protected void fireOnWatchListCardRemoved(View card_view, long id) {
            // The only path that reaches onVtnWatchListCardRemoved; just the id is passed, and the
            // card view is dropped.
            VtnGridWidgetAdapter.this.onVtnWatchListCardRemoved(id);
          }
        }.renderCardView(vtnCardView, vtnCardData);
      }

    } else if (vtnCardData instanceof VtnTicketCardData) {
      new VtnGridTicketCardL1Render(mContext) {
        protected void fireOnVtnCardClicked(View card_view, Object data, Map<String, String> extra) {
          VtnGridWidgetAdapter.this.onVtnCardClicked(card_view, data, extra);
        }
      }.renderCardView(vtnCardView, vtnCardData);
    } else if (vtnCardData instanceof VtnWidget) {
      // A VtnWidget item is drawn only when the enclosing widget is "CompositeEpgVerticalListing";
      // otherwise its view stays as inflated.
      if ("CompositeEpgVerticalListing".equals(widget_type)) {
        new VtnLinearCompositeEpgTupleRender(mContext) {
          @Override
          protected void fireOnVtnTupleCardClicked(View card_view, Object data, Map<String, String> extra) {
            VtnGridWidgetAdapter.this.onVtnCardClicked(card_view, data, extra);
          }
        }.renderCardView(vtnCardView, vtnCardData);
      }
    } else if (vtnCardData instanceof VtnHybridCardData) {
      // Hybrid and RSS items need the widget for its layout number, so with no widget they are
      // skipped and the view stays blank.
      if (mVtnWidget != null) {
        handle_hybrid_card_render(vtnCardView, vtnCardData, mVtnWidget);
      }
    } else if (vtnCardData instanceof VtnNodeItems) {
      if (mVtnWidget != null) {
        handle_hybrid_rss_card_render(vtnCardView, vtnCardData, mVtnWidget);
      }
    }
  }

  protected abstract void onVtnCardClicked(View card_view, Object data, Map<String, String> extra);

  protected abstract void onVtnWatchListCardRemoved(long id);

  private void handle_hybrid_rss_card_render(View card_view, Object data, VtnWidget parent) {
    // Every layout value, 1 or anything else, goes to the L1 RSS renderer.
    switch (parent.getLayout()) {
      case 1:
      default:
        render_hybrid_rss_card_l1(card_view, data, parent);
        break;
    }
  }

  private void render_hybrid_rss_card_l1(View card_view, Object data, VtnWidget mVtnWidget) {
    new VtnHybridRssCardL1BaseRender(mContext, mVtnWidget) {
      @Override
      protected void fireOnVtnCardClicked(View card_view, Object data, Map<String, String> extras) {
        // A null item skips the stores but still starts the activity, so the static fields keep
        // whatever an earlier click set; the label comes from the widget captured by this
        // anonymous class.
        if (data != null) {
          VtnRSSFeedObjUtils.setRSSFeedObj(data);
          VtnRSSFeedObjUtils.label = mVtnWidget.labels().view_in_browser;
        }
        // Runs after the static fields are set, so the started activity is launched with the new
        // values already in place.
        Intent vtnRSSFeedIntent = BaseRSSFeedActivity.getVtnIntent(mContext);
        mContext.startActivity(vtnRSSFeedIntent);
      }
    }.renderCardView(card_view, data);
  }

  private void handle_hybrid_card_render(View card_view, Object data, VtnWidget parent) {
    // For example, layout 2 or 3 picks its own grid renderer, while 1, 0 or any other number falls
    // to the default L1 grid card.
    switch (parent.getLayout()) {
      case 2:
        render_hybrid_card_l2(card_view, data, parent);
        break;
      case 3:
        render_hybrid_card_l3(card_view, data, parent);
        break;
      default:
        render_hybrid_card_l1(card_view, data, parent);
    }
  }

  private void render_hybrid_card_l2(View card_view, Object data, VtnWidget parent) {
    new VtnHybridCardL2GridRender(mContext) {
      @Override
      protected void fireOnVtnCardClicked(View card_view, Object data, Map<String, String> extras) {
        // Clicks on L2 hybrid cards reach the subclass handler unchanged, extras included.
        VtnGridWidgetAdapter.this.onVtnCardClicked(card_view, data, extras);
      }
    }.renderCardView(card_view, data);
  }

  private void render_hybrid_card_l3(View card_view, Object data, VtnWidget parent) {
    new VtnHybridCardL3GridRender(mContext) {
      @Override
      protected void fireOnVtnCardClicked(View card_view, Object data, Map<String, String> extras) {
        VtnGridWidgetAdapter.this.onVtnCardClicked(card_view, data, extras);
      }
    }.renderCardView(card_view, data);
  }

  private void render_hybrid_card_l1(View card_view, Object data, VtnWidget parent) {
    // Held through the base L1 type so the shared isGridRender flag can be set before rendering.
    VtnHybridCardL1BaseRender baseRender = new VtnHybridCardL1GridRender(mContext) {
      @Override
      protected void fireOnVtnCardClicked(View card_view, Object data, Map<String, String> extras) {
        VtnGridWidgetAdapter.this.onVtnCardClicked(card_view, data, extras);
      }

      // Watch-list changes and removals from hybrid L1 cards are not passed on to the adapter.
      @Override
      protected void fireOnWatchListCardChanged(View card_view, long id) {

      }

      @Override
      protected void fireOnWatchListCardRemoved(View card_view, long id) {

      }
    };

    // Set before renderCardView so the flag is already in effect while this card is drawn; setting
    // it afterwards would not affect this render.
    baseRender.isGridRender = true;
    baseRender.renderCardView(card_view, data);
  }
}
