/*
 * Turns each widget object in a list into one row view by choosing a frame inside one shared row
 * layout and a renderer for it, based on the widget's type, layout number, card ratio and card
 * size. renderVtnCardView first hides every frame. It then runs a chain of type checks and a type
 * switch, and each match shows and fills a frame. Finally it shows or hides the header from the
 * mShowWidgetHeader flag that those branches may clear. Watchlist widgets are filtered against
 * removed ids before rendering and get one lazily built list-refresh callback. Card clicks and EPG
 * events are passed to abstract methods that a subclass implements.
 */
package com.jalnelin.theme.app.venus.model.layout.list.adapter.composite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.hybrid.card.l1.tuple.VtnCompositeListHybridCardL1TupleRender;
import com.jalnelin.render.lib.hybrid.card.l1.tuple.grid.VtnCompositeGridListHybridCardL1TupleRender;
import com.jalnelin.render.lib.hybrid.card.l2.tuple.VtnCompositeListHybridCardL2TupleRender;
import com.jalnelin.render.lib.hybrid.card.l2.tuple.grid.VtnCompositeGridListHybridCardL2TupleRender;
import com.jalnelin.render.lib.hybrid.card.l3.tuple.VtnCompositeListHybridCardL3TupleRender;
import com.jalnelin.render.lib.hybrid.card.l3.tuple.grid.VtnCompositeGridListHybridCardL3TupleRender;
import com.jalnelin.render.lib.hybrid.card.utils.VtnHybridCardUtils;
import com.jalnelin.render.lib.hybrid.poster.l1.tuple.VtnCompositeListHybridPosterL1TupleRender;
import com.jalnelin.render.lib.hybrid.poster.l2.tuple.VtnCompositeListHybridPosterL2TupleRender;
import com.jalnelin.render.lib.hybrid.poster.l3.tuple.VtnCompositeListHybridPosterL3TupleRender;
import com.jalnelin.render.lib.watchlist.VtnHybridCardWatchListUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseHomeCompositePlayerPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePipPlayerPageV1Activity;
import com.jalnelin.theme.app.venus.model.ad.horizontalAdBanner.l1.VtnHorizontalAdBannerL1Render;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.download.v2.VtnDownloadHybridCardL1TupleRender;
import com.jalnelin.theme.app.venus.model.epg.v2.VtnEpgUtils;
import com.jalnelin.theme.app.venus.model.epg.v2.optimized.VtnEpgTupleRenderV2;
import com.jalnelin.theme.app.venus.model.hybrid.tab.VtnCompositeListHybridTabL1Render;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.layout.list.header.VtnListHeaderRender;
import com.jalnelin.theme.app.venus.model.movie.card.VtnMovieCardRender;
import com.jalnelin.theme.app.venus.model.movie.moviepage.VtnMovieDetailCardRender;
import com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card.VtnReviewsAndCommentsCardL1Render;
import com.jalnelin.theme.app.venus.model.show.card.grid.VtnGridShowCardRender;
import com.jalnelin.theme.app.venus.model.video.card.grid.VtnVideoCardRender;
import com.jalnelin.theme.app.venus.model.video.videopage.card.VtnVideoDetailCardRender;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.object.VtnObjectWatchListWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A concrete subclass must implement the three abstract hooks below. Every renderer created here
 * either forwards its events to those hooks or drops them in an empty override.
 */
public abstract class VtnWidgetAdapter extends VtnBaseWidgetAdapter {
    /**
     * The context given at construction. It is passed to every renderer created here and checked
     * with instanceof in the EPG callbacks to reach the host player activity.
     */
    protected Context mContext;
    /**
     * Row-level flag that is only meaningful during one renderVtnCardView call. It is set true at
     * the start, cleared by branches whose content has no header or turned out empty, and read
     * once when the header visibility is toggled, so changes made after that toggle do not affect
     * the header.
     */
    private boolean mShowWidgetHeader=false;

    /**
     * The same row layout id is handed to the base adapter and inflated again in getVtnCardView.
     */
    public VtnWidgetAdapter(Context context, List<?>  list) {
        super(context, R.layout.vtn_adapter_widget, list);
        mContext = context;
    }

    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(Object dataObj, View view, ViewGroup viewGroup) {
        // Always inflates a fresh row from vtn_adapter_widget and wraps it in a holder. The passed
        // view and data object are not used, and attachToRoot false leaves attaching the row to
        // the list view.
        return VtnWidgetViewHolder.getInstance(LayoutInflater.from(getContext()).inflate(R.layout.vtn_adapter_widget,viewGroup,false));
    }

    @Override
    protected void renderVtnCardView(Object jObj, VtnBaseWidgetViewHolder vtnCardViewHolder) {
        // Holders of any other type are left untouched, because every frame accessor used below
        // belongs to VtnWidgetViewHolder.
        if((vtnCardViewHolder instanceof VtnWidgetViewHolder) == false) return;
        final VtnWidgetViewHolder mVH = ((VtnWidgetViewHolder)vtnCardViewHolder);
        // Reset the header flag for this row before any branch can clear it.
        mShowWidgetHeader=true;
        // Hide every frame first so that only frames explicitly shown by the branches below are
        // visible in this row.
        mVH.hideAllFrames();

        // The list items are expected to be VtnWidget instances; any other type makes this cast
        // throw ClassCastException.
        VtnWidget widget = (VtnWidget)jObj;

        // These checks are separate ifs, not else-ifs, so every check that matches runs its branch
        // in turn, and the type switch further down still runs afterwards.
        if(VtnWidget.isMovieCardWidget(widget)) {
            mVH.showMovieCardFrame();

            // Each renderer here is an anonymous subclass whose click hook calls this adapter's
            // onVtnCardClicked, which is how card clicks reach the concrete adapter.
            VtnMovieCardRender movieCardRender = new VtnMovieCardRender(mContext){
                @Override
                protected void fireOnVtnCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
                }
            };
            movieCardRender.renderWidgetCards(mVH.getMovieCardGridLayout(), widget);
        }

        // Video cards go through their own helper, which also filters watchlist cards and may hide
        // the whole row.
        if(VtnWidget.isVideoCardWidget(widget)) {
            render_tuple_video_card_widget(jObj, mVH);
        }

        if(VtnWidget.isVideoDetailCardWidget(widget)) {
            // Detail cards are drawn without the list header.
            mShowWidgetHeader = false;
            mVH.showVideoDetailCardFrame();

            VtnVideoDetailCardRender videoDetailCardRender = new VtnVideoDetailCardRender(mContext){
                @Override
                protected void fireOnVtnCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
                }
            };

            // prepareView runs on the detail view first, and then the same view is filled with the
            // widget's video details.
            videoDetailCardRender.prepareView(mVH.getDetailCardView());

            videoDetailCardRender.renderVideoDetailFrame(mVH.getDetailCardView(), widget.getVtnVideoDetailsWidget());
        }

        // Movie details reuse the same detail frame and detail view as video details; only the
        // renderer and the data object differ.
        if(VtnWidget.isMovieDetailCardWidget(widget)) {
            mShowWidgetHeader = false;
            mVH.showVideoDetailCardFrame();

            VtnMovieDetailCardRender movieDetailCardRender = new VtnMovieDetailCardRender(mContext){
                @Override
                protected void fireOnVtnCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
                }
            };

            movieDetailCardRender.prepareView(mVH.getDetailCardView());

            movieDetailCardRender.renderMovieDetailFrame(mVH.getDetailCardView(), widget.getVtnMovieDetailsWidget());
        }



        if("ShowHorizontalListing".equals(widget.getType())) {
            mVH.showShowGridFrame();

            // Runs after the frame is shown. When the cards array exists but has zero entries, it
            // hides all frames again and clears the header flag, and the rendering below still
            // runs into the now hidden grid layout.
            checkAndHideShowCardListing(jObj, mVH);

            VtnGridShowCardRender showCardRender = new VtnGridShowCardRender(mContext){
                @Override
                protected void fireOnVtnCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
                }
            };
            showCardRender.renderWidgetCards(mVH.getShowCardGridLayout(), widget);
        }

        if("ReviewsAndComments".equals(widget.getType())) {
            // The reviews frame is shown without a header.
            mVH.showReviewsAndCommentsFrame();
            mShowWidgetHeader = false;
            // The click override is empty, so taps on review cards are not forwarded to
            // onVtnCardClicked.
            VtnReviewsAndCommentsCardL1Render reviewsAndCommentsCardV1Render = new VtnReviewsAndCommentsCardL1Render(mContext){
                @Override
                protected void fireOnVtnCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                }
            };
            reviewsAndCommentsCardV1Render.renderCardView(mVH.vtn_frame_reviews_and_comments, widget.getVtnReviewsAndCommentsWidget());
        }

        if("EpgWidgetV2".equals(widget.getType())) {
            // The EPG widget hides the header, and the shared runnable held by VtnEpgUtils is run
            // before the EPG renderer is built.
            mVH.showEpgWidgetV2Frame();
            mShowWidgetHeader = false;
            VtnEpgUtils.mRunnableForHideActionButtonOnDetailsPage.run();
            // Its click hook is empty. The other three overrides route channel changes, detail
            // updates and scroll requests to the host activity or to the subclass.
            VtnEpgTupleRenderV2 epgWidgetRenderV2 = new VtnEpgTupleRenderV2(mContext){
                @Override
                protected void fireOnVtnCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                }

                @Override
                public void fireOnVtnEpgChannelChange(String epgChannelTitle, String epgChannelUrl, String epgChannelLogo, VtnNodeEpgCard hybrid_tuple_body_card_data) {
                    VtnLog.trace(  "EPG DEBUG: fireOnVtnEpgChannelChange");

                    if(mContext!=null) {
                        if(mContext instanceof BaseHomeCompositePlayerPageActivity) {
                            if(!VtnUtils.isEmptyStr(epgChannelTitle)) {
                                ((BaseHomeCompositePlayerPageActivity) mContext).updateInlinePlayerForEpg(epgChannelTitle, epgChannelUrl, epgChannelLogo, hybrid_tuple_body_card_data);
                            }
                        }
                    }

                    if(mContext!=null) {
                        if(mContext instanceof BaseVideoInlinePipPlayerPageV1Activity) {
                            if(!VtnUtils.isEmptyStr(epgChannelTitle)) {
                                ((BaseVideoInlinePipPlayerPageV1Activity) mContext).updateInlinePlayerForEpg(epgChannelTitle, epgChannelUrl, epgChannelLogo, hybrid_tuple_body_card_data);
                            }
                        }
                    }
                }

                @Override
                public void updateHybridDetailCardOnEpgChange(VtnNodeEpgCard hybrid_tuple_body_card_data, boolean isEpgProgramChange) {
                    if(mContext!=null) {
                        if(mContext instanceof BaseHomeCompositePlayerPageActivity) {
                            if(hybrid_tuple_body_card_data!=null) {
                                VtnWidgetAdapter.this.fireOnVtnChangeHybridDetail(hybrid_tuple_body_card_data, isEpgProgramChange);
                            }
                        }
                    }

                    if(mContext!=null) {
                        if(mContext instanceof BaseVideoInlinePipPlayerPageV1Activity) {
                            if(hybrid_tuple_body_card_data!=null) {
                                VtnWidgetAdapter.this.fireOnVtnChangeHybridDetail(hybrid_tuple_body_card_data, isEpgProgramChange);
                            }
                        }
                    }
                }

                @Override
                public void reqToScrollListviewForEPG(int firstVisibleItem, int epgVisibleItemCount) {
                    VtnWidgetAdapter.this.fireOnVtnReqToScrollListviewForEPG(firstVisibleItem, epgVisibleItemCount);
                }
            };
            epgWidgetRenderV2.renderCardView(mVH.vtn_frame_epg_widget_v2, widget.getVtnEpgV2Widget());
        }

        // The ad banner renderer exposes fireOnVtnTupleCardClicked rather than
        // fireOnVtnCardClicked, but its clicks still end in onVtnCardClicked. The banner is drawn
        // without a header.
        if("HorizontalAdBanner".equals(widget.getType())) {
            mVH.showHorizontalAdBanner();
            mShowWidgetHeader = false;
            VtnHorizontalAdBannerL1Render hybridCardRender = new VtnHorizontalAdBannerL1Render(mContext) {
                @Override
                protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                    VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
                }
            };

            hybridCardRender.renderCardView(
                    mVH.vtn_frame_horizontal_ad_banner_l1,
                    widget.getVtnHorizontalAdBannerWidget()
            );
        }

        // NotFound only shows the no-data frame and hides the header; nothing is rendered into
        // that frame.
        if("NotFound".equals(widget.getType())) {
            mVH.showNoDataScreenFrame();
            mShowWidgetHeader = false;
        }

        // Type-to-renderer routing for hybrid widgets. A type matching no case does nothing here
        // and may still be handled by the load-more step after the header. Because this switches
        // on a String, a null type throws NullPointerException, while the equals checks above
        // accept null.
        switch (widget.getType()) {
            case "HybridHorizontalListing":
                handle_tuple_hybrid_card_render(mVH, widget);
                break;

            case "HybridGridListing":
                // Only grid listings record their type as the last known widget type in
                // VtnHybridCardUtils. The horizontal, poster, tab and download paths leave it
                // unchanged.
                VtnHybridCardUtils.setLastKnownWidgetType(widget.getType());
                handle_tuple_hybrid_grid_card_render(mVH, widget);
                break;
            case "HybridPosterWidget":
                handle_tuple_hybrid_poster_render(mVH, widget);
                break;
            case "HybridTab":
                handle_hybrid_tab_render(mVH, widget);
                break;
            case "DownloadHorizontalListing":
                handle_tuple_download_hybrid_card_render(mVH, widget);
                break;
        }

        // The flag is read here, after every branch above has had its chance to clear it. Any
        // later step must set header visibility directly, as the load-more step below does.
        mVH.toggleWidgetHeaderVisibility(mShowWidgetHeader);
        // The header renderer runs for every widget, even when the header was just hidden, and its
        // clicks are forwarded like the others.
        VtnListHeaderRender listHeaderRender = new VtnListHeaderRender(mContext){
            @Override
            protected void fireOnVtnCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
        };
        listHeaderRender.renderWidgetHeaderView(mVH, widget);

        // Widget types not handled above are rendered as a hybrid grid without header
        if(isHybridLoadMoreCard(widget)) {
            // The header is hidden directly because mShowWidgetHeader has already been applied
            // above.
            mVH.toggleWidgetHeaderVisibility(false);

            JSONArray widget_cards = widget.getCards();
            // A missing or empty cards array ends rendering here, leaving the frames as the
            // earlier steps set them.
            if(widget_cards==null) return;
            if(widget_cards.length()<=0) return;

            // Example: a widget whose type is not in isHybridLoadMoreCard's list, with layout 1
            // and three cards, arrives here and is drawn as a layout-1 hybrid grid under a hidden
            // header.
            handle_tuple_hybrid_grid_card_render(mVH, widget);
        }
    }

    /**
     * Returns false for null and for each listed type, and true for every other type. The list
     * covers the types drawn above plus the movie, video and playlist listing types. Example:
     * "HybridGridListing" gives false, and a type absent from the list gives true. A null type
     * throws in the switch.
     */
    private boolean isHybridLoadMoreCard(VtnWidget widget) {
        if(widget==null) return false;
        switch (widget.getType()) {
            case "HorizontalAdBanner":
            case "HybridHorizontalListing":
            case "HybridGridListing":
            case "HybridPosterWidget":
            case "HybridTab":
            case "NotFound":
            case "MovieHorizontalListing":
            case "DownloadHorizontalListing":
            case "ShowHorizontalListing":
            case "VideoHorizontalListing":
            case "PlaylistHorizontalListing":
            case "ReviewsAndComments":
            case "EpgWidgetV2":
                return false;
        }
        return true;
    }

    /**
     * Called from the EPG detail-update callback with a non-null card, only when the host is one
     * of the two player activities.
     */
    protected abstract void fireOnVtnChangeHybridDetail(VtnNodeEpgCard hybrid_detail_card_data, boolean isProgramChange);
    /**
     * Called for every EPG scroll request, with the values exactly as the EPG renderer reports
     * them.
     */
    protected abstract void fireOnVtnReqToScrollListviewForEPG(int firstVisibleItem, int epgVisibleItemCount);

    /**
     * Receives clicks forwarded by most renderers in this class. The reviews, EPG, download and
     * hybrid tab renderers drop their clicks instead.
     */
    protected abstract void onVtnCardClicked(View view, Object dataObj, Map<String, String> clickAction);


    /**
     * Created on first use and then reused, so every watchlist widget is handed the same Runnable
     * instance across all renders.
     */
    private Runnable mWidgetRefreshCallback;
    private Runnable getWidgetRefreshCallback() {
        if(mWidgetRefreshCallback==null) {
            mWidgetRefreshCallback = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Redraws the whole list. An IllegalStateException from
                        // notifyDataSetChanged is caught and ignored, so that refresh simply does
                        // not take place.
                        notifyDataSetChanged();
                    } catch (IllegalStateException e) {}
                }
            };
        }
        return mWidgetRefreshCallback;
    }

    /**
     * Acts only on a VtnWidget whose cards array is non-null and has zero entries. Null cards, or
     * any card present, leave the frames and header flag as they were.
     */
    private void checkAndHideShowCardListing(Object jObj, VtnWidgetViewHolder mVH) {
        if(jObj instanceof VtnWidget) {
            VtnWidget widget = (VtnWidget)jObj;
            JSONArray widget_cards = widget.getCards();
            if(widget_cards!=null){
                if(widget_cards.length()<=0) {
                    mVH.hideAllFrames();
                    mShowWidgetHeader = false;
                }
            }
        }
    }

    /**
     * Shows the video card frame. It then renders the widget directly or, for watchlist widgets,
     * renders a list of card objects filtered against removed ids.
     */
    private void render_tuple_video_card_widget(Object jObj, VtnWidgetViewHolder mVH) {
        VtnWidget mVtnWidget = (VtnWidget)jObj;
        mVH.showVideoCardFrame();

        VtnBaseCardRender videoCardRender = new VtnVideoCardRender(mContext) {
            // Logs the removed id through VtnWatchListUtils, the same helper whose
            // isVideoIdRemovedFromWatchList check filters cards further down, and then redraws the
            // list.
            @Override
            protected void fireOnWatchListCardRemoved(View view, long videoId) {
                VtnWatchListUtils.logRemovedWatchListVideoId(mContext, videoId);
                VtnWidgetAdapter.this.notifyDataSetChanged();
            }

            @Override
            protected void fireOnWatchListCardChanged(View view, long videoId) {
                VtnObjectWatchListWidget.refreshWatchListWidget(videoId);
                VtnWidgetAdapter.this.notifyDataSetChanged();
            }

            @Override
            protected void fireOnVtnCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
        };

        if(VtnUtilWidget.isWatchlistWidgetYN(mVtnWidget)) {
            // Refreshes the user's watchlist first. A VtnObjectWatchListWidget is also handed the
            // context and the shared refresh callback.
            VtnWatchListUtils.refreshUserWatchList(mContext);
            if(mVtnWidget instanceof VtnObjectWatchListWidget) {
                ((VtnObjectWatchListWidget)mVtnWidget).checkForWidgetRefresh(mContext, getWidgetRefreshCallback());
            }

            List<Object> tuple_card_objects = new ArrayList<Object>();
            JSONArray widget_cards = mVtnWidget.getCards();
            // Builds the cards to show. Nulls from getCardDataObj and video cards with a removed
            // id are skipped, and a load-more card is kept only once at least one card has been
            // added. Example: [video 7 removed, load-more, video 9] becomes [video 9], because the
            // load-more card arrived while the list was still empty.
            for(int ii=0;ii<widget_cards.length();ii++) {
                Object tuple_data_obj = VtnCardData.getCardDataObj(widget_cards.optJSONObject(ii));
                if(tuple_data_obj==null) continue;

                if(tuple_data_obj instanceof VtnVideoData) {
                    long videoId = ((VtnVideoData)tuple_data_obj).getVideoId();
                    if(VtnWatchListUtils.isVideoIdRemovedFromWatchList(mContext, videoId)) continue;
                }
                if(tuple_data_obj instanceof VtnLoadMoreVideoData) {
                    if(tuple_card_objects.size()<=0) continue;
                }
                tuple_card_objects.add(tuple_data_obj);
            }

            // In this video path the filtered list itself goes to the renderer. When nothing
            // survives, all frames are hidden and the header flag is cleared.
            if(tuple_card_objects.size()>0) {
                videoCardRender.renderWidgetCards(mVH.getVideoCardGridLayout(), tuple_card_objects);
            }
            else {
                mShowWidgetHeader = false;
                mVH.hideAllFrames();
            }
        }
        else {
            // Non-watchlist widgets are rendered as given, with no filtering.
            videoCardRender.renderWidgetCards(mVH.getVideoCardGridLayout(), mVtnWidget);
        }
    }

    /**
     * Download listings have one layout family, so every layout value reaches the same case. The
     * ratio checks run in order 1x1, then 3x4, and anything else uses the 16x9 frames; there are
     * no 2x3 download frames.
     */
    private void handle_tuple_download_hybrid_card_render(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget==null) return;

        switch (widget.getLayout()) {
            case 1:
            default:
                if(VtnUtilWidget.isCardRatio1x1(widget)) {
                    render_download_tuple_hybrid_card_l1_1x1(mVH, widget);
                }
                else if(VtnUtilWidget.isCardRatio3x4(widget)) {
                    render_download_tuple_hybrid_card_l1_3x4(mVH, widget);
                }
                else {
                    render_download_tuple_hybrid_card_l1_16x9(mVH, widget);
                }
                break;
        }
    }

    /**
     * Maps the size enum to a frame in the L1 1x1 holder. xs, sm, lg, xl and xxl each have their
     * own frame, while md and any unrecognized value use the md frame. Example: "xl" selects
     * vtn_frame_hybrid_l1_1x1_xl.
     */
    private void render_download_tuple_hybrid_card_l1_1x1(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_xs, widget);
                    break;
                case "sm":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_sm, widget);
                    break;
                case "lg":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_lg, widget);
                    break;
                case "xl":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_xl, widget);
                    break;
                case "xxl":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_xxl, widget);
                    break;
                case "md":
                default:
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_md, widget);
                    break;
            }
        }
        else {
            // With a null widget the holder's plain 1x1 frame is used.
            render_download_tuple_hybrid_card_l1(mVH, mVH.vtn_frame_hybrid_l1_1x1, widget);
        }
    }

    /**
     * Same size mapping as the 1x1 case, but into the L1 3x4 holder; unknown sizes fall to md.
     */
    private void render_download_tuple_hybrid_card_l1_3x4(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_xs, widget);
                    break;
                case "sm":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_sm, widget);
                    break;
                case "lg":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_lg, widget);
                    break;
                case "xl":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_xl, widget);
                    break;
                case "xxl":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_xxl, widget);
                    break;
                case "md":
                default:
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_md, widget);
                    break;
            }
        }
        else {
            // With a null widget the holder's plain 3x4 frame is used.
            render_download_tuple_hybrid_card_l1(mVH, mVH.vtn_frame_hybrid_l1_3x4, widget);
        }
    }

    /**
     * Also used for every ratio that is neither 1x1 nor 3x4. Example: size "sm" selects
     * vtn_frame_hybrid_l1_16x9_sm.
     */
    private void render_download_tuple_hybrid_card_l1_16x9(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_xs, widget);
                    break;
                case "sm":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_sm, widget);
                    break;
                case "lg":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_lg, widget);
                    break;
                case "xl":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_xl, widget);
                    break;
                case "xxl":
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_xxl, widget);
                    break;
                case "md":
                default:
                    render_download_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_md, widget);
                    break;
            }
        }
        else {
            // With a null widget the holder's plain 16x9 frame is used.
            render_download_tuple_hybrid_card_l1(mVH, mVH.vtn_frame_hybrid_l1_16x9, widget);
        }
    }

    /**
     * Makes the chosen frame visible, hides it again if the cards array is empty, and then renders
     * with the download renderer. The holder is passed so that an empty download list or watchlist
     * can change the whole row.
     */
    private void render_download_tuple_hybrid_card_l1(VtnWidgetViewHolder mVtnWidgetViewHolder, View view, Object dataObj) {
        final VtnWidget mVtnWidget = (VtnWidget)dataObj;
        // Shown first, so the empty-check that follows can still hide it.
        view.setVisibility(View.VISIBLE);

        checkAndHideEmptyHybridWidgetTuple(view, dataObj);

        VtnDownloadHybridCardL1TupleRender downloadHybridCardL1TupleRender = new VtnDownloadHybridCardL1TupleRender(mContext) {
            @Override
            protected void fireOnVtnDownloadListIsEmpty(boolean isEmpty) {
                // When the renderer reports an empty download list, a DownloadHorizontalListing
                // widget that is a VtnBaseWidget switches the row to the horizontal-listing
                // no-data frame. Other types, or a non-empty list, change nothing.
                if(isEmpty) {
                    switch (mVtnWidget.getType()) {
                        case "DownloadHorizontalListing":
                            if(!(mVtnWidget instanceof VtnBaseWidget)) break;
                            mVtnWidgetViewHolder.showNoDataScreenFrameForHorizontalListing();
                            break;
                    }
                }
            }
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
            }
        };

        // Same watchlist filtering as the video path, but it checks VtnHybridCardData content ids
        // through VtnHybridCardWatchListUtils.
        if(VtnUtilWidget.isWatchlistWidgetYN(mVtnWidget)) {

            VtnHybridCardWatchListUtils.refreshUserWatchList(mContext);
            if(mVtnWidget instanceof VtnObjectWatchListWidget) {
                ((VtnObjectWatchListWidget)mVtnWidget).checkForWidgetRefresh(mContext, getWidgetRefreshCallback());
            }

            List<Object> tuple_card_objects = new ArrayList<Object>();
            JSONArray widget_cards = mVtnWidget.getCards();
            for(int ii=0;ii<widget_cards.length();ii++) {
                Object tuple_data_obj = VtnCardData.getCardDataObj(widget_cards.optJSONObject(ii));
                if(tuple_data_obj==null) continue;

                if(tuple_data_obj instanceof VtnHybridCardData) {
                    long contentId = ((VtnHybridCardData)tuple_data_obj).getContentId();
                    if(VtnHybridCardWatchListUtils.isVideoIdRemovedFromWatchList(mContext, contentId)) continue;
                }
                if(tuple_data_obj instanceof VtnLoadMoreVideoData) {
                    if(tuple_card_objects.size()<=0) continue;
                }
                tuple_card_objects.add(tuple_data_obj);
            }

            // The filtered list only decides whether anything remains, and the renderer still
            // receives the whole widget. If nothing remains, all frames are hidden and the header
            // flag is cleared.
            if(tuple_card_objects.size()>0) {
                downloadHybridCardL1TupleRender.renderCardView(view, mVtnWidget);
            }
            else {
                mShowWidgetHeader = false;
                mVtnWidgetViewHolder.hideAllFrames();
            }
        }
        else {
            downloadHybridCardL1TupleRender.renderCardView(view, dataObj);
        }
    }

    /**
     * Layout 2 and 3 pick the L2 and L3 families, and every other value is treated as layout 1.
     * Ratio checks run in order 1x1, 2x3, 3x4, with 16x9 as the fallback; layout 3 has no 2x3
     * check. Example: layout 2, ratio 3x4 and size "lg" end in vtn_frame_hybrid_l2_3x4_lg.
     */
    private void handle_tuple_hybrid_card_render(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget==null) return;

        switch (widget.getLayout()) {
            case 2:
                if(VtnUtilWidget.isCardRatio1x1(widget)) {
                    render_tuple_hybrid_card_l2_1x1(mVH, widget);
                }
                else if(VtnUtilWidget.isCardRatio2x3(widget)) {
                    render_tuple_hybrid_card_l2_2x3(mVH, widget);
                }
                else if(VtnUtilWidget.isCardRatio3x4(widget)) {
                    render_tuple_hybrid_card_l2_3x4(mVH, widget);
                }
                else {
                    render_tuple_hybrid_card_l2_16x9(mVH, widget);
                }
                break;
            case 3:
                if(VtnUtilWidget.isCardRatio1x1(widget)) {
                    render_tuple_hybrid_card_l3_1x1(mVH, widget);
                }
                else if(VtnUtilWidget.isCardRatio3x4(widget)) {
                    render_tuple_hybrid_card_l3_3x4(mVH, widget);
                }
                else {
                    render_tuple_hybrid_card_l3_16x9(mVH, widget);
                }
                break;
            case 1:
            default:
                if(VtnUtilWidget.isCardRatio1x1(widget)) {
                    render_tuple_hybrid_card_l1_1x1(mVH, widget);
                }
                else if(VtnUtilWidget.isCardRatio2x3(widget)) {
                    render_tuple_hybrid_card_l1_2x3(mVH, widget);
                }
                else if(VtnUtilWidget.isCardRatio3x4(widget)) {
                    render_tuple_hybrid_card_l1_3x4(mVH, widget);
                }
                else {
                    render_tuple_hybrid_card_l1_16x9(mVH, widget);
                }
                break;
        }
    }

    /**
     * Grid listings store the chosen ratio in VtnHybridCardUtils before rendering. Layout 3 always
     * uses 1x1, and grids have no size variants.
     */
    private void handle_tuple_hybrid_grid_card_render(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget==null) return;

        switch (widget.getLayout()) {
            case 2:
                if(VtnUtilWidget.isCardRatio1x1(widget)) {
                    VtnHybridCardUtils.setLastKnownCardRatio("1x1");
                    render_tuple_hybrid_grid_card_l2_1x1(mVH, widget);
                }
                else if(VtnUtilWidget.isCardRatio2x3(widget)) {
                    VtnHybridCardUtils.setLastKnownCardRatio("2x3");
                    render_tuple_hybrid_grid_card_l2_2x3(mVH, widget);
                }
                else if(VtnUtilWidget.isCardRatio3x4(widget)) {
                    VtnHybridCardUtils.setLastKnownCardRatio("3x4");
                    render_tuple_hybrid_grid_card_l2_3x4(mVH, widget);
                }
                else {
                    VtnHybridCardUtils.setLastKnownCardRatio("16x9");
                    render_tuple_hybrid_grid_card_l2_16x9(mVH, widget);
                }
                break;
            case 3:
                VtnHybridCardUtils.setLastKnownCardRatio("1x1");
                render_tuple_hybrid_grid_card_l3_1x1(mVH, widget);
                break;
            case 1:
            default:
                // For layout 1, a non-empty stored ratio wins over the widget's own. Example: a
                // layout-2 grid stored "3x4", so a following layout-1 grid whose own ratio is 16x9
                // renders in the 3x4 frame. A stored "1x1" matches neither test below, so that
                // grid renders 16x9 and the stored value becomes "16x9".
                String last_known_card_ratio;
                if(!VtnUtils.isEmptyStr(VtnHybridCardUtils.mLastKnownCardRatio)) {
                    last_known_card_ratio = VtnHybridCardUtils.mLastKnownCardRatio;
                }
                else if(VtnUtilWidget.isCardRatio2x3(widget)) {
                    last_known_card_ratio = "2x3";
                }
                else if(VtnUtilWidget.isCardRatio3x4(widget)) {
                    last_known_card_ratio = "3x4";
                }
                else {
                    last_known_card_ratio = "16x9";
                }
                // The ratio used is written back, so it carries over to the next layout-1 grid.
                // Layout 1 has no 1x1 grid frame, and the widget's own 1x1 ratio is never checked
                // here.
                if(last_known_card_ratio.equals("3x4")) {
                    VtnHybridCardUtils.setLastKnownCardRatio("3x4");
                    render_tuple_hybrid_grid_card_l1_3x4(mVH, widget);
                }
                else if(last_known_card_ratio.equals("2x3")) {
                    VtnHybridCardUtils.setLastKnownCardRatio("2x3");
                    render_tuple_hybrid_grid_card_l1_2x3(mVH, widget);
                }
                else {
                    VtnHybridCardUtils.setLastKnownCardRatio("16x9");
                    render_tuple_hybrid_grid_card_l1_16x9(mVH, widget);
                }
                break;
        }
    }




    /**
     * Hides only the given frame, not the rest of the row, and clears the header flag when the
     * cards array is present and empty. A null view or data, a non-VtnWidget, or null cards return
     * with no change.
     */
    private void checkAndHideEmptyHybridWidgetTuple(View view, Object dataObj) {
        if(view==null) return;
        if(dataObj==null) return;
        if(dataObj instanceof VtnWidget) {
            VtnWidget _widget = ((VtnWidget)dataObj);
            JSONArray widget_cards = _widget.getCards();
            if(widget_cards!=null){
                if(widget_cards.length()<=0) {
                    view.setVisibility(View.GONE);

                    mShowWidgetHeader = false;
                }
            }
        }
    }





    /**
     * L3 list with 1x1 cards. The size enum selects the frame, and md or an unrecognized size uses
     * the md frame.
     */
    private void render_tuple_hybrid_card_l3_1x1(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_md, widget);
                    break;
            }
        }
        else {
            // A null widget falls back to the holder's plain L3 1x1 frame.
            render_tuple_hybrid_card_l3(mVH.vtn_frame_hybrid_l3_1x1, widget);
        }
    }

    /**
     * L3 list with 3x4 cards, using the same size-to-frame mapping in the L3 3x4 holder.
     */
    private void render_tuple_hybrid_card_l3_3x4(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r3x4VH.vtn_frame_hybrid_l3_3x4_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l3(mVH.vtn_frame_hybrid_l3_3x4, widget);
        }
    }

    /**
     * L3 fallback for every ratio that is not 1x1 or 3x4. Example: size "xxl" selects
     * vtn_frame_hybrid_l3_16x9_xxl.
     */
    private void render_tuple_hybrid_card_l3_16x9(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l3(mVH.mHybridCardL3r16x9VH.vtn_frame_hybrid_l3_16x9_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l3(mVH.vtn_frame_hybrid_l3_16x9, widget);
        }
    }

    /**
     * L2 list with 1x1 cards. The L2 and L3 list renderers take no holder, so an empty widget
     * hides only its own frame.
     */
    private void render_tuple_hybrid_card_l2_1x1(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l2(mVH.vtn_frame_hybrid_l2_1x1, widget);
        }
    }

    /**
     * L2 list with 2x3 cards; md and unrecognized sizes use the md frame.
     */
    private void render_tuple_hybrid_card_l2_2x3(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l2(mVH.vtn_frame_hybrid_l2_2x3, widget);
        }
    }

    /**
     * L2 list with 3x4 cards, mapped the same way into the L2 3x4 holder.
     */
    private void render_tuple_hybrid_card_l2_3x4(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l2(mVH.vtn_frame_hybrid_l2_3x4, widget);
        }
    }

    /**
     * L2 fallback ratio. Example: size "xs" selects vtn_frame_hybrid_l2_16x9_xs.
     */
    private void render_tuple_hybrid_card_l2_16x9(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l2(mVH.mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l2(mVH.vtn_frame_hybrid_l2_16x9, widget);
        }
    }

    /**
     * L1 list with 1x1 cards. The L1 list renderer also gets the row holder, so an empty watchlist
     * can hide the whole row.
     */
    private void render_tuple_hybrid_card_l1_1x1(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r1x1VH.vtn_frame_hybrid_l1_1x1_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l1(mVH, mVH.vtn_frame_hybrid_l1_1x1, widget);
        }
    }

    /**
     * L1 list with 2x3 cards; unknown sizes use the md frame.
     */
    private void render_tuple_hybrid_card_l1_2x3(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l1(mVH, mVH.vtn_frame_hybrid_l1_2x3, widget);
        }
    }

    /**
     * L1 list with 3x4 cards, using the size mapping in the L1 3x4 holder.
     */
    private void render_tuple_hybrid_card_l1_3x4(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l1(mVH, mVH.vtn_frame_hybrid_l1_3x4, widget);
        }
    }

    /**
     * L1 fallback for ratios other than 1x1, 2x3 and 3x4, and also the path for any layout other
     * than 2 or 3.
     */
    private void render_tuple_hybrid_card_l1_16x9(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                case "xs":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_xs, widget);
                    break;
                case "sm":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_sm, widget);
                    break;
                case "lg":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_lg, widget);
                    break;
                case "xl":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_xl, widget);
                    break;
                case "xxl":
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_xxl, widget);
                    break;
                case "md":
                default:
                    render_tuple_hybrid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_md, widget);
                    break;
            }
        }
        else {
            render_tuple_hybrid_card_l1(mVH, mVH.vtn_frame_hybrid_l1_16x9, widget);
        }
    }

    /**
     * Grid frames have no size variants: each ratio has a single gl_xxl frame. With a null widget
     * nothing is rendered.
     */
    private void render_tuple_hybrid_grid_card_l1_16x9(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            render_tuple_hybrid_grid_card_l1(mVH, mVH.mHybridCardL1r16x9VH.vtn_frame_hybrid_l1_16x9_gl_xxl, widget);
        }
    }

    /**
     * L2 grid fallback frame for ratios other than 1x1, 2x3 and 3x4.
     */
    private void render_tuple_hybrid_grid_card_l2_16x9(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            render_tuple_hybrid_grid_card_l2(mVH, mVH.mHybridCardL2r16x9VH.vtn_frame_hybrid_l2_16x9_gl_xxl, widget);
        }
    }

    /**
     * Layout-3 grids always use the 1x1 gl_xxl frame, whatever the widget's ratio.
     */
    private void render_tuple_hybrid_grid_card_l3_1x1(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            render_tuple_hybrid_grid_card_l3(mVH, mVH.mHybridCardL3r1x1VH.vtn_frame_hybrid_l3_1x1_gl_xxl, widget);
        }
    }

    /**
     * L1 grid 3x4 frame, chosen from the stored or the widget's ratio.
     */
    private void render_tuple_hybrid_grid_card_l1_3x4(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            render_tuple_hybrid_grid_card_l1(mVH, mVH.mHybridCardL1r3x4VH.vtn_frame_hybrid_l1_3x4_gl_xxl, widget);
        }
    }

    /**
     * L2 grid 3x4 frame.
     */
    private void render_tuple_hybrid_grid_card_l2_3x4(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            render_tuple_hybrid_grid_card_l2(mVH, mVH.mHybridCardL2r3x4VH.vtn_frame_hybrid_l2_3x4_gl_xxl, widget);
        }
    }

    /**
     * L1 grid 2x3 frame.
     */
    private void render_tuple_hybrid_grid_card_l1_2x3(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            render_tuple_hybrid_grid_card_l1(mVH, mVH.mHybridCardL1r2x3VH.vtn_frame_hybrid_l1_2x3_gl_xxl, widget);
        }
    }

    /**
     * L2 grid 2x3 frame.
     */
    private void render_tuple_hybrid_grid_card_l2_2x3(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            render_tuple_hybrid_grid_card_l2(mVH, mVH.mHybridCardL2r2x3VH.vtn_frame_hybrid_l2_2x3_gl_xxl, widget);
        }
    }

    /**
     * L2 grid 1x1 frame. L1 grids have no 1x1 frame.
     */
    private void render_tuple_hybrid_grid_card_l2_1x1(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget!=null) {
            render_tuple_hybrid_grid_card_l2(mVH, mVH.mHybridCardL2r1x1VH.vtn_frame_hybrid_l2_1x1_gl_xxl, widget);
        }
    }

















    /**
     * L1 grid renderer. It shows the frame, hides it if the cards are empty, and renders; among
     * grid renderers only this one also wires the watchlist change and removal callbacks.
     */
    private void render_tuple_hybrid_grid_card_l1(VtnWidgetViewHolder mVH, View view, Object dataObj) {
        view.setVisibility(View.VISIBLE);

        checkAndHideEmptyHybridWidgetTuple(view, dataObj);

        VtnCompositeGridListHybridCardL1TupleRender hybridCardRender = new VtnCompositeGridListHybridCardL1TupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }

            @Override
            protected void fireOnVtnWatchListCardChanged(View view, long videoId) {
                // On a watchlist change, the watchlist widget is refreshed for that id and the
                // list is redrawn.
                VtnObjectWatchListWidget.refreshWatchListWidget(videoId);
                VtnWidgetAdapter.this.notifyDataSetChanged();
            }

            @Override
            protected void fireOnVtnWatchListCardRemoved(View view, long videoId) {
                // Logs the removed id through the helper whose removal check filters cards below,
                // refreshes the watchlist widget, and redraws the list.
                VtnHybridCardWatchListUtils.logRemovedWatchListVideoId(mContext, videoId);
                VtnObjectWatchListWidget.refreshWatchListWidget(videoId);
                VtnWidgetAdapter.this.notifyDataSetChanged();
            }
        };

        VtnWidget mVtnWidget = (VtnWidget)dataObj;

        // Watchlist filtering: null cards and hybrid cards with removed content ids are skipped,
        // and a load-more card counts only after a kept card.
        if(VtnUtilWidget.isWatchlistWidgetYN(mVtnWidget)) {

            VtnHybridCardWatchListUtils.refreshUserWatchList(mContext);
            if(mVtnWidget instanceof VtnObjectWatchListWidget) {
                ((VtnObjectWatchListWidget)mVtnWidget).checkForWidgetRefresh(mContext, getWidgetRefreshCallback());
            }

            List<Object> tuple_card_objects = new ArrayList<Object>();
            JSONArray widget_cards = mVtnWidget.getCards();
            for(int ii=0;ii<widget_cards.length();ii++) {
                Object tuple_data_obj = VtnCardData.getCardDataObj(widget_cards.optJSONObject(ii));
                if(tuple_data_obj==null) continue;

                if(tuple_data_obj instanceof VtnHybridCardData) {
                    long contentId = ((VtnHybridCardData)tuple_data_obj).getContentId();
                    if(VtnHybridCardWatchListUtils.isVideoIdRemovedFromWatchList(mContext, contentId)) continue;
                }
                if(tuple_data_obj instanceof VtnLoadMoreVideoData) {
                    if(tuple_card_objects.size()<=0) continue;
                }

                tuple_card_objects.add(tuple_data_obj);
            }

            // The surviving list only decides emptiness, and the whole widget is rendered. An
            // empty result hides every frame in the row and clears the header flag.
            if(tuple_card_objects.size()>0) {
                hybridCardRender.renderCardView(view, mVtnWidget);
            }
            else {
                mShowWidgetHeader = false;
                mVH.hideAllFrames();
            }
        }
        else {
            hybridCardRender.renderCardView(view, dataObj);
        }
    }

    /**
     * L2 grid renderer with the same show, hide-if-empty and watchlist-filter steps. It wires only
     * the click callback, so watchlist edits inside it do not trigger a redraw from here.
     */
    private void render_tuple_hybrid_grid_card_l2(VtnWidgetViewHolder mVH, View view, Object dataObj) {
        view.setVisibility(View.VISIBLE);

        checkAndHideEmptyHybridWidgetTuple(view, dataObj);

        VtnCompositeGridListHybridCardL2TupleRender hybridCardRender = new VtnCompositeGridListHybridCardL2TupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
        };

        VtnWidget mVtnWidget = (VtnWidget)dataObj;

        if(VtnUtilWidget.isWatchlistWidgetYN(mVtnWidget)) {
            VtnHybridCardWatchListUtils.refreshUserWatchList(mContext);
            if(mVtnWidget instanceof VtnObjectWatchListWidget) {
                ((VtnObjectWatchListWidget)mVtnWidget).checkForWidgetRefresh(mContext, getWidgetRefreshCallback());
            }

            List<Object> tuple_card_objects = new ArrayList<Object>();
            JSONArray widget_cards = mVtnWidget.getCards();
            for(int ii=0;ii<widget_cards.length();ii++) {
                Object tuple_data_obj = VtnCardData.getCardDataObj(widget_cards.optJSONObject(ii));
                if(tuple_data_obj==null) continue;

                if(tuple_data_obj instanceof VtnHybridCardData) {
                    long contentId = ((VtnHybridCardData)tuple_data_obj).getContentId();
                    if(VtnHybridCardWatchListUtils.isVideoIdRemovedFromWatchList(mContext, contentId)) continue;
                }
                if(tuple_data_obj instanceof VtnLoadMoreVideoData) {
                    if(tuple_card_objects.size()<=0) continue;
                }

                tuple_card_objects.add(tuple_data_obj);
            }

            if(tuple_card_objects.size()>0) {
                // The whole widget is rendered once at least one card survives filtering.
                hybridCardRender.renderCardView(view, mVtnWidget);
            }
            else {
                mShowWidgetHeader = false;
                mVH.hideAllFrames();
            }
        }
        else {
            hybridCardRender.renderCardView(view, dataObj);
        }
    }

    /**
     * L3 grid renderer, reached only through the layout-3 1x1 grid frame, with the same filtering
     * and empty-row handling.
     */
    private void render_tuple_hybrid_grid_card_l3(VtnWidgetViewHolder mVH, View view, Object dataObj) {
        view.setVisibility(View.VISIBLE);

        checkAndHideEmptyHybridWidgetTuple(view, dataObj);

        VtnCompositeGridListHybridCardL3TupleRender hybridCardRender = new VtnCompositeGridListHybridCardL3TupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
        };

        VtnWidget mVtnWidget = (VtnWidget)dataObj;

        if(VtnUtilWidget.isWatchlistWidgetYN(mVtnWidget)) {
            VtnHybridCardWatchListUtils.refreshUserWatchList(mContext);
            if(mVtnWidget instanceof VtnObjectWatchListWidget) {
                ((VtnObjectWatchListWidget)mVtnWidget).checkForWidgetRefresh(mContext, getWidgetRefreshCallback());
            }

            List<Object> tuple_card_objects = new ArrayList<Object>();
            JSONArray widget_cards = mVtnWidget.getCards();
            for(int ii=0;ii<widget_cards.length();ii++) {
                Object tuple_data_obj = VtnCardData.getCardDataObj(widget_cards.optJSONObject(ii));
                if(tuple_data_obj==null) continue;

                if(tuple_data_obj instanceof VtnHybridCardData) {
                    long contentId = ((VtnHybridCardData)tuple_data_obj).getContentId();
                    if(VtnHybridCardWatchListUtils.isVideoIdRemovedFromWatchList(mContext, contentId)) continue;
                }
                if(tuple_data_obj instanceof VtnLoadMoreVideoData) {
                    if(tuple_card_objects.size()<=0) continue;
                }

                tuple_card_objects.add(tuple_data_obj);
            }

            if(tuple_card_objects.size()>0) {
                hybridCardRender.renderCardView(view, mVtnWidget);
            }
            else {
                // No card survived, so the entire row is hidden, not just this frame.
                mShowWidgetHeader = false;
                mVH.hideAllFrames();
            }
        }
        else {
            hybridCardRender.renderCardView(view, dataObj);
        }
    }

    /**
     * L1 list renderer, also used for layout-1 targets inside a hybrid tab. It has the same
     * watchlist callbacks and filtering as the L1 grid.
     */
    private void render_tuple_hybrid_card_l1(VtnWidgetViewHolder mVH, View view, Object dataObj) {
        final VtnWidget mVtnWidget = (VtnWidget)dataObj;

        view.setVisibility(View.VISIBLE);

        checkAndHideEmptyHybridWidgetTuple(view, dataObj);

        VtnCompositeListHybridCardL1TupleRender hybridCardRender = new VtnCompositeListHybridCardL1TupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
            @Override
            protected void fireOnVtnWatchListCardChanged(View view, long videoId) {
                // On a watchlist change, the watchlist widget is refreshed for that id and the
                // list is redrawn.
                VtnObjectWatchListWidget.refreshWatchListWidget(videoId);
                VtnWidgetAdapter.this.notifyDataSetChanged();
            }
            @Override
            protected void fireOnVtnWatchListCardRemoved(View view, long videoId) {
                // Logs the removed id, refreshes the watchlist widget, and redraws, so the filter
                // below sees the removal on the next render.
                VtnHybridCardWatchListUtils.logRemovedWatchListVideoId(mContext, videoId);
                VtnObjectWatchListWidget.refreshWatchListWidget(videoId);
                VtnWidgetAdapter.this.notifyDataSetChanged();
            }
        };

        // Example: cards [hybrid 4 removed, load-more] leave no surviving card, so the row's
        // frames and header are hidden.
        if(VtnUtilWidget.isWatchlistWidgetYN(mVtnWidget)) {

            VtnHybridCardWatchListUtils.refreshUserWatchList(mContext);
            if(mVtnWidget instanceof VtnObjectWatchListWidget) {
                ((VtnObjectWatchListWidget)mVtnWidget).checkForWidgetRefresh(mContext, getWidgetRefreshCallback());
            }

            List<Object> tuple_card_objects = new ArrayList<Object>();
            JSONArray widget_cards = mVtnWidget.getCards();
            for(int ii=0;ii<widget_cards.length();ii++) {
                Object tuple_data_obj = VtnCardData.getCardDataObj(widget_cards.optJSONObject(ii));
                if(tuple_data_obj==null) continue;

                if(tuple_data_obj instanceof VtnHybridCardData) {
                    long contentId = ((VtnHybridCardData)tuple_data_obj).getContentId();
                    if(VtnHybridCardWatchListUtils.isVideoIdRemovedFromWatchList(mContext, contentId)) continue;
                }
                if(tuple_data_obj instanceof VtnLoadMoreVideoData) {
                    if(tuple_card_objects.size()<=0) continue;
                }

                tuple_card_objects.add(tuple_data_obj);
            }

            if(tuple_card_objects.size()>0) {
                hybridCardRender.renderCardView(view, mVtnWidget);
            }
            else {
                mShowWidgetHeader = false;
                mVH.hideAllFrames();
            }
        }
        else {
            hybridCardRender.renderCardView(view, dataObj);
        }
    }

    /**
     * L2 list renderer, with no watchlist branch. It always renders the whole widget, and an empty
     * cards array hides only this frame.
     */
    private void render_tuple_hybrid_card_l2(View view, Object dataObj) {
        view.setVisibility(View.VISIBLE);

        checkAndHideEmptyHybridWidgetTuple(view, dataObj);

        VtnCompositeListHybridCardL2TupleRender hybridCardRender = new VtnCompositeListHybridCardL2TupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
        };
        hybridCardRender.renderCardView(view, dataObj);
    }

    /**
     * L3 list renderer, behaving like L2: only click forwarding and the frame-level empty check.
     */
    private void render_tuple_hybrid_card_l3(View view, Object dataObj) {
        view.setVisibility(View.VISIBLE);

        checkAndHideEmptyHybridWidgetTuple(view, dataObj);

        VtnCompositeListHybridCardL3TupleRender hybridCardRender = new VtnCompositeListHybridCardL3TupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
        };
        hybridCardRender.renderCardView(view, dataObj);
    }










    /**
     * Poster widgets: layouts 1 and 2 pick a 3x4 or a 16x9 frame, layout 3 has a single frame, and
     * any other layout is treated as 1. There are no size variants.
     */
    private void handle_tuple_hybrid_poster_render(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget==null) return;

        switch (widget.getLayout()) {
            case 2:
                if(VtnUtilWidget.isCardRatio3x4(widget)) {
                    render_tuple_hybrid_poster_l2(mVH.vtn_frame_hybrid_poster_l2_3x4, widget);
                }
                else {
                    render_tuple_hybrid_poster_l2(mVH.vtn_frame_hybrid_poster_l2_16x9, widget);
                }
                break;
            case 3:
                render_tuple_hybrid_poster_l3(mVH.vtn_frame_hybrid_poster_l3, widget);
                break;
            case 1:
            default:
                if(VtnUtilWidget.isCardRatio3x4(widget)) {
                    render_tuple_hybrid_poster_l1(mVH.vtn_frame_hybrid_poster_l1_3x4, widget);
                }
                else {
                    render_tuple_hybrid_poster_l1(mVH.vtn_frame_hybrid_poster_l1_16x9, widget);
                }
                break;
        }
    }

    /**
     * Every layout value renders the same L1 tab.
     */
    private void handle_hybrid_tab_render(VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(widget==null) return;

        switch (widget.getLayout()) {
            case 2:
            case 3:
            case 1:
            default:
                render_hybrid_tab_l1(mVH, widget);
                break;
        }
    }

    /**
     * Poster renders always clear the header flag and skip the empty-cards check, so an empty
     * poster widget still shows its frame.
     */
    private void render_tuple_hybrid_poster_l1(View view, Object dataObj) {
        view.setVisibility(View.VISIBLE);

        mShowWidgetHeader = false;

        VtnCompositeListHybridPosterL1TupleRender hybridPosterRender = new VtnCompositeListHybridPosterL1TupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
        };

        hybridPosterRender.renderCardView(view, dataObj);
    }

    /**
     * L3 poster, with one frame for every ratio.
     */
    private void render_tuple_hybrid_poster_l3(View view, Object dataObj) {
        view.setVisibility(View.VISIBLE);

        mShowWidgetHeader = false;

        VtnCompositeListHybridPosterL3TupleRender hybridPosterRender = new VtnCompositeListHybridPosterL3TupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
        };

        hybridPosterRender.renderCardView(view, dataObj);
    }

    /**
     * L2 poster, with 3x4 or 16x9 chosen by the caller.
     */
    private void render_tuple_hybrid_poster_l2(View view, Object dataObj) {
        view.setVisibility(View.VISIBLE);

        mShowWidgetHeader = false;

        VtnCompositeListHybridPosterL2TupleRender hybridPosterRender = new VtnCompositeListHybridPosterL2TupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
                VtnWidgetAdapter.this.onVtnCardClicked(view, dataObj, clickAction);
            }
        };

        hybridPosterRender.renderCardView(view, dataObj);
    }

    /**
     * Shows the tab frame, hides the target message area, and renders the tab data. The nested
     * target widget arrives later through onHybridTabTargetWidgetReceived and is drawn into the
     * tab-target frames of the same holder.
     */
    private void render_hybrid_tab_l1(final VtnWidgetViewHolder mVH, VtnWidget widget) {
        if(mVH==null) return;

        mVH.vtn_frame_hybrid_tab_l1.setVisibility(View.VISIBLE);
        mVH.toggleHybridTabTargetWidgetMessage(false);


        VtnCompositeListHybridTabL1Render compositeListHybridTabL1Render = new VtnCompositeListHybridTabL1Render(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> clickAction) {
            }

            @Override
            protected void onHybridTabTargetWidgetReceived(JSONObject jObj) {
                if(jObj==null) return;

                VtnWidget nested_widget_obj = new VtnWidget(jObj);
                switch (nested_widget_obj.getType()) {
                    case "HybridHorizontalListing":
                        // The title is hidden first and shown only for a non-empty title, so an
                        // empty title leaves no label visible.
                        mVH.toggleHybridTabTargetWidgetTitle(false);
                        if(!VtnUtils.isEmptyStr(nested_widget_obj.getTitle())) {
                            mVH.toggleHybridTabTargetWidgetTitle(true);
                            mVH.vtn_frame_hybrid_tab_target_widget_label.setText(VtnUtils.formatHTML(nested_widget_obj.getTitle()));
                        }
                        VtnWidgetAdapter.this.renderHybridTabTargetWidgetLayout(mVH, nested_widget_obj);
                        break;
                    case "MessageWidget":
                    default: {
                        VtnMessageWidget message_widget = new VtnMessageWidget(jObj);
                        mVH.toggleHybridTabTargetWidgetMessage(true);
                        mVH.vtn_frame_hybrid_tab_target_widget_message.setText(VtnUtils.formatHTML(message_widget.getMessage()));
                    }
                    break;
                }
            }
        };

        // The renderer is given the tab-specific data from getVtnHybridTabWidget, not the widget
        // itself.
        compositeListHybridTabL1Render.renderCardView(mVH.vtn_frame_hybrid_tab_l1, widget.getVtnHybridTabWidget());
    }

    /**
     * Picks the nested frame by layout: 3 gives L3, 2 gives L2, and anything else gives L1. Only
     * the L1 path receives the holder, so an emptied watchlist target hides every frame in the
     * row, the tab frame included.
     */
    private void renderHybridTabTargetWidgetLayout(VtnWidgetViewHolder mVH, Object dataObj) {
        if(dataObj==null) return;
        if(mVH==null) return;
        switch (((VtnWidget)dataObj).getLayout()) {
            case 3:
                render_tuple_hybrid_card_l3(mVH.vtn_hybrid_tab_target_widget_hybrid_card_l3, dataObj);
                break;
            case 2:
                render_tuple_hybrid_card_l2(mVH.vtn_hybrid_tab_target_widget_hybrid_card_l2, dataObj);
                break;
            case 1:
            default:
                render_tuple_hybrid_card_l1(mVH, mVH.vtn_hybrid_tab_target_widget_hybrid_card_l1, dataObj);
                break;
        }
    }
}
