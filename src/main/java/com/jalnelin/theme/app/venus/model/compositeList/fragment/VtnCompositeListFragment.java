/*
 * Shows a scrolling page of widgets whose JSON comes from the hosting activity, which must
 * implement the provider interface for anything to appear. Each widget object from the provider is
 * sorted: supported list types go into the adapter, while message, carousel and detail types
 * become a single list header built by the matching card renderer. A grid-listing widget's next
 * URL drives infinite scroll: reaching the list end fetches the next page, whose widget is kept
 * and appended after the server widgets on every rebuild. Card clicks from the adapter and from
 * headers flow to one handler, which may also open an external link before passing the click to
 * the activity. Header carousels auto-swipe on a timer that runs only between resume and pause.
 */
package com.jalnelin.theme.app.venus.model.compositeList.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.page.cache.VtnGetCacheablePaginationData;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnBasePageData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.carousel.view.VtnVideoCarouselRender;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.hybrid.detail.l1.base.VtnHybridDetailCardL1BaseRender;
import com.jalnelin.theme.app.venus.model.hybrid.detail.l1.base.listener.VtnCommentBoxListener;
import com.jalnelin.theme.app.venus.model.hybrid.detail.l2.base.VtnHybridDetailCardL2BaseRender;
import com.jalnelin.theme.app.venus.model.hybrid.detail.l2.r16x9.VtnHybridDetailCardL2r16x9Render;
import com.jalnelin.theme.app.venus.model.hybrid.detail.l2.r3x4.VtnHybridDetailCardL2r3x4Render;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.composite.VtnWidgetAdapter;
import com.jalnelin.theme.app.venus.model.movie.moviepage.VtnMovieDetailCardRender;
import com.jalnelin.theme.app.venus.model.movie.moviepage.l2.VtnMovieDetailL2CardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.card.message.VtnPlanMessageCardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectMessageCard;
import com.jalnelin.theme.app.venus.model.video.page.card.l2.VtnVideoDetailL2CardRender;
import com.jalnelin.theme.app.venus.model.video.page.card.l3.VtnVideoDetailL3CardRender;
import com.jalnelin.theme.app.venus.model.video.player.callback.VtnPlayerStartOverCallBack;
import com.jalnelin.theme.app.venus.model.video.videopage.card.VtnVideoDetailCardRender;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.theme.app.venus.model.widget.object.VtnObjectWatchListWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onAttach must store the context and host callbacks before onCreateView
 * builds the layout, because updateWidgets returns early while the widget provider is null.
 */
public class VtnCompositeListFragment extends Fragment {
    private String TAG = getClass().getSimpleName();

    private ListView mListView;
    private View mRootView;
    private View vtn_frame_no_data_screen;
    /**
     * Rebuilt by every setupVtnLayout call; updateWidgets replaces its items wholesale rather than
     * editing them one by one.
     */
    private VtnWidgetAdapter mAdapter;

    private Context mContext;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnCommentBoxListener mVtnCommentBoxListener;
    private VtnPlayerStartOverCallBack mVtnPlayerStartOverCallBack;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnWidgetListener mVtnWidgetListener;
    /**
     * Every carousel renderer created for a header; each auto-swipe tick calls triggerAutoSwipe on
     * all of them. It stays null until the first carousel header is built, and until then
     * startCarouselAnimation schedules nothing.
     */
    private List<VtnVideoCarouselRender> mVtnVideoCarouselRenderList;

    /**
     * Carries only the self-rescheduling auto-swipe runnable, so clearing all its callbacks stops
     * the carousel timer.
     */
    public final Handler mCarouselAnimationHandler = new Handler();
    /**
     * Set once a detail-type widget is seen and never cleared; only then does a configuration
     * change re-inflate the layout.
     */
    private boolean mIsScreenReloadNeeded = false;
    /**
     * Next page URL for infinite scroll; an empty or null value means the scroll listener requests
     * no more pages.
     */
    private String mDataNextUrl;
    /**
     * Used only for the delayed offline retry in fetchUpNextData, so onDestroy can drop a pending
     * retry.
     */
    private Handler mHandler = new Handler();;
    /**
     * The most recent pagination fetcher; kept so a repeat request for the same URL can be
     * detected and a superseded fetcher invalidated.
     */
    private VtnGetCacheablePaginationData mGetPaginationResponseObj;
    /**
     * True from the moment a page fetch starts until a page with cards arrives or the fetch
     * errors; while true, the scroll listener starts no new fetch.
     */
    private boolean isLoadingGridListingNextURL = false;
    /**
     * Every fetched grid page in arrival order; appended after the server widgets each time
     * updateWidgets rebuilds the adapter, and while non-empty it stops rebuilds from overwriting
     * mDataNextUrl.
     */
    private List<VtnWidget> mInfiniteGridWidgetItems = new ArrayList<>();
    /**
     * The level-one hybrid detail renderer, kept so EPG date changes from the adapter can update
     * the existing header in place; null when no such header has been built.
     */
    private VtnHybridDetailCardL1BaseRender mVtnHybridDetailCardL1BaseRender;
    /**
     * Set to the fragment whose view was created last; getInstance returns null before any view
     * exists.
     */
    private static VtnCompositeListFragment mInstance;

    /**
     * Each callback interface the host activity implements is captured; any it lacks stays null,
     * and the feature that depends on it does nothing. The widget listener is registered here so
     * provider changes trigger updateWidgets.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = ((VtnWidgetProvider) context);
            mVtnWidgetProvider.addVtnWidgetListener(getVtnWidgetListener());
        }
        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = ((VtnCardClickHandler) context);
        }
        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = ((VtnAppPageMetaDataProvider) context);
        }
        if (context instanceof VtnCommentBoxListener) {
            mVtnCommentBoxListener = ((VtnCommentBoxListener) context);
        }
        if (context instanceof VtnPlayerStartOverCallBack) {
            mVtnPlayerStartOverCallBack = ((VtnPlayerStartOverCallBack) context);
        }
    }

    /**
     * Unregisters the same listener instance added in onAttach, so the provider stops calling back
     * into a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        removeVtnWidgetListener();
    }

    private void removeVtnWidgetListener() {
        if (mVtnWidgetListener != null) {
            if (mVtnWidgetProvider != null) {
                mVtnWidgetProvider.removeVtnWidgetListener(mVtnWidgetListener);
            }
        }
    }

    /**
     * Created lazily and then reused, so removeVtnWidgetListener removes exactly the object that
     * addVtnWidgetListener registered.
     */
    private VtnWidgetListener getVtnWidgetListener() {
        if (mVtnWidgetListener == null) {
            mVtnWidgetListener = new VtnWidgetListener() {
                @Override
                public void onWidgetsChanged() {
                    updateWidgets();
                }
            };
        }
        return mVtnWidgetListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Drops a pending offline retry so fetchUpNextData does not run after destruction; the
     * carousel timer is already stopped in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The content is wrapped in a plain FrameLayout so onConfigurationChanged can swap the
     * inflated layout while the fragment's root view stays the same object.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInstance = this;
        mRootView = new FrameLayout(getActivity());
        FrameLayout mFrame = ((FrameLayout) mRootView);
        mFrame.addView(inflater.inflate(R.layout.vtn_home_page_content, container, false));
        setupVtnLayout();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCarouselAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCarouselAnimation();
    }

    /**
     * Only pages that contain a detail widget are rebuilt; the new inflation gives a fresh
     * ListView with no header, so the updateWidgets call in setupVtnLayout can add a header built
     * for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsScreenReloadNeeded) {
            VtnLog.trace(TAG, "RELOADING FRAGMENT VIEW");
            ((FrameLayout) mRootView).removeAllViews();
            ((FrameLayout) mRootView).addView(LayoutInflater.from(getActivity()).inflate(R.layout.vtn_home_page_content, ((FrameLayout) mRootView), false));
            setupVtnLayout();
        }
    }

    /**
     * Builds a new adapter, wires its card, EPG and scroll callbacks back into this fragment,
     * attaches the scroll listener, then fills the list. It returns early when the root view or
     * the activity is missing.
     */
    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        mListView = (ListView) mRootView.findViewById(R.id.listview);
        vtn_frame_no_data_screen = mRootView.findViewById(R.id.vtn_frame_no_data_screen);

        mAdapter = new VtnWidgetAdapter(getActivity(), new ArrayList<VtnWidget>()) {
            @Override
            protected void onVtnCardClicked(View view, Object data, Map<String, String> metadata) {
                handleVtnCardClick(view, data, metadata);
            }

            // An EPG card change from the list is forwarded to the level-one hybrid detail header;
            // nothing happens if that header was never built.
            @Override
            protected void fireOnVtnChangeHybridDetail(VtnNodeEpgCard epgCart, boolean isNextDate) {
                VtnLog.trace("DEBUG: fireOnVtnChangeHybridDetail");
                if (epgCart != null) {
                    getEPGChangeCardDetails(epgCart, isNextDate);
                }            }

            @Override
            protected void fireOnVtnReqToScrollListviewForEPG(int scrollX, int scrollY) {
                if (mListView != null) {
                    mListView.scrollTo(scrollX, scrollY);
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(getVtnScrollListener(mListView));
        // Runs last so the adapter and listener exist first; updateWidgets returns early without
        // an adapter.
        updateWidgets();
    }

    /**
     * Rebuilds the adapter contents from scratch on each call. For a provider array of
     * HybridDetailWidget, HybridHorizontalListing and HybridGridListing, with two pages already
     * fetched, the header gets the detail card and the adapter gets the listing, the grid, page
     * one and page two, in that order.
     */
    private void updateWidgets() {
        if (mRootView == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (mVtnWidgetProvider == null) {
            return;
        }
        if (mListView == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        JSONArray jsonArr = mVtnWidgetProvider.getWidgets();
        if (jsonArr == null) {
            // A null array shows the no-data screen and leaves the adapter's current items in
            // place; a later array hides it again.
            vtn_frame_no_data_screen.setVisibility(View.VISIBLE);
            return;
        }
        vtn_frame_no_data_screen.setVisibility(View.GONE);
        List<VtnWidget> widgetItems = new ArrayList<VtnWidget>();
        // Entries that are not JSON objects come back null from optJSONObject and are skipped, so
        // one bad entry does not stop the rebuild.
        for (int idx = 0; idx < jsonArr.length(); idx++) {
            JSONObject jsonObj = jsonArr.optJSONObject(idx);
            if (jsonObj != null) {
                VtnWidget nodeWidget = new VtnWidget(jsonObj);
                if (isWidgetSupported(nodeWidget)) {
                    // Watchlist widgets are rebuilt from the same JSON as a more specific widget
                    // type before entering the adapter.
                    if (VtnUtilWidget.isWatchlistWidgetYN(nodeWidget)) {
                        widgetItems.add(new VtnObjectWatchListWidget(nodeWidget.getWidgetJSONObject()));
                    } else {
                        widgetItems.add(nodeWidget);
                    }
                } else if (isHeaderWidget(nodeWidget)) {
                    // addHeaderWidget ignores this when the list already has a header, so only the
                    // first header widget in the array is shown, and later rebuilds keep the
                    // existing header view.
                    addHeaderWidget(nodeWidget);
                }
            }
        }
        if (mInfiniteGridWidgetItems.size() > 0) {
            widgetItems.addAll(mInfiniteGridWidgetItems);
        }
        mAdapter.reloadWidgetItems(widgetItems);
    }

    /**
     * Without a host click handler nothing happens at all, not even an external link opening. With
     * one, an external-navigation URL card first opens its link and is then still passed to the
     * handler.
     */
    private void handleVtnCardClick(final View view, final Object data, final Map<String, String> metadata) {
        if (mVtnCardClickHandler != null) {
            if (data instanceof VtnNodeUrl) {
                VtnNodeUrl nodeUrl = ((VtnNodeUrl) data);
                if(nodeUrl.isExtNavURL()) {
                    triggerToOpenExtNavURLPage(nodeUrl);
                }
            }
            mVtnCardClickHandler.handleVtnCardClick(data, metadata);
        } else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: "+getActivity());
        }
    }

    /**
     * Opens the link with an ACTION_VIEW intent; NEW_TASK lets startActivity work when the stored
     * context is not an activity. When no app can open the link or the URL fails to parse, the
     * call ends quietly with no result.
     */
    private void triggerToOpenExtNavURLPage(final VtnNodeUrl cUrl) {
        if (cUrl == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if (!cUrl.isExtNavURL()) {
            return;
        }
        try {
            if (!VtnUtils.isEmptyStr(cUrl.getExtNavURL())) {
                Uri mHyperLinkUri = Uri.parse(cUrl.getExtNavURL());
                if (mHyperLinkUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(mHyperLinkUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException be) {
                    }
                }
            }
        } catch (ParseException pe) {
        }
    }
    /**
     * Recognises the types that become the list header. Detail types also set the reload flag as a
     * side effect; because isWidgetSupported calls this for every type it does not accept, the
     * flag can be set from either path.
     */
    private boolean isHeaderWidget(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return false;
        }
        switch (nodeWidget.getType()) {
            case "MessageWidget":
            case "VideoCarousel":
            case "HybridCarousel":
                return true;
            case "MovieDetails":
            case "VideoDetails":
            case "HybridDetailWidget":
                mIsScreenReloadNeeded = true;
                return true;
        }
        return false;
    }

    /**
     * Lists the types that go into the adapter. Any other type returns false, and only types that
     * are also not header types are logged as unsupported.
     */
    private boolean isWidgetSupported(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return false;
        }
        switch (nodeWidget.getType()) {
            case "DownloadHorizontalListing":
            case "HorizontalAdBanner":
            case "HybridHorizontalListing":
            case "HybridTab":
            case "HybridPosterWidget":
            case "PlaylistHorizontalListing":
            case "MovieHorizontalListing":
            case "VideoHorizontalListing":
            case "ShowHorizontalListing":
            case "ReviewsAndComments":
            case "NotFound":
            case "EpgWidgetV2":
                return true;
            case "HybridGridListing":
                // Recording the next URL here is what enables infinite scroll: the scroll listener
                // only fetches while mDataNextUrl is non-empty. Once grid pages are loaded it
                // follows the last of them, so a rebuild leaves it.
                if (mInfiniteGridWidgetItems.isEmpty()) {
                    mDataNextUrl = nodeWidget.getNextUrl();
                }
                return true;
        }
        if(!isHeaderWidget(nodeWidget)) {
            VtnLog.trace("UNSUPPORTED WIDGET: "+nodeWidget.getType());
        }
        return false;
    }

    /**
     * Keeps at most one header per ListView; a null view from getHeaderWidgetView, such as for a
     * carousel with no cards, leaves the list without a header.
     */
    private void addHeaderWidget(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return;
        }
        if (mListView == null) {
            return;
        }
        if (mListView.getHeaderViewsCount() > 0) {
            return;
        }
        final View headerView = getHeaderWidgetView(nodeWidget);
        if (headerView != null) {
            mListView.addHeaderView(headerView);
        }
    }

    /**
     * Dispatches on the same type strings as isHeaderWidget; any other type yields null.
     */
    private View getHeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        switch (nodeWidget.getType()) {
            case "MessageWidget":
                return getMessageWidgetView(nodeWidget);
            case "HybridDetailWidget":
                return getHybridDetailHeaderWidgetView(nodeWidget);
            case "MovieDetails":
                return getMovieDetailHeaderWidgetView(nodeWidget);
            case "VideoCarousel":
            case "HybridCarousel":
                return getVideoCarouselHeaderWidgetView(nodeWidget);
            case "VideoDetails":
                return getVideoDetailHeaderWidgetView(nodeWidget);
        }
        return null;
    }

    /**
     * Renders the widget's JSON as a plan message card and returns the inflated card view.
     */
    private View getMessageWidgetView(final VtnWidget nodeWidget) {
        final VtnPlanMessageCardRender render = new VtnPlanMessageCardRender(mContext) {
            // Card clicks are not handled for message cards.
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> metaData) {
                throw new AbstractMethodError();
            }
        };
        final VtnMessageWidget node = new VtnMessageWidget(nodeWidget.getWidgetJSONObject());
        final View cardView = render.getCardView(mListView);
        render.renderCardView(cardView, new VtnPlanObjectMessageCard(node));
        return cardView;
    }

    /**
     * Layout 2 picks the level-two card; every other value, such as 0, 1 or 3, falls back to level
     * one.
     */
    private View getHybridDetailHeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        if (nodeWidget.getLayout() != 2) {
            return getHybridDetailL1HeaderWidgetView(nodeWidget);
        }
        return getHybridDetailL2HeaderWidgetView(nodeWidget);
    }

    /**
     * Level-two hybrid detail cards choose a renderer by card ratio: 3x4 when the widget says so,
     * otherwise 16x9. Both send their clicks through handleVtnCardClick.
     */
    private View getHybridDetailL2HeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        if (VtnUtilWidget.isCardRatio3x4(nodeWidget)) {
            VtnHybridDetailCardL2BaseRender cardRender = new VtnHybridDetailCardL2r3x4Render(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> metaData) {
                    handleVtnCardClick(view, data, metaData);
                }
            };
            final View cardView = cardRender.getCardView(mListView);
            cardRender.renderCardView(cardView, nodeWidget.getVtnHybridCardDetailWidget());
            return cardView;
        } else {
            VtnHybridDetailCardL2BaseRender cardRender = new VtnHybridDetailCardL2r16x9Render(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> metaData) {
                    handleVtnCardClick(view, data, metaData);
                }
            };
            final View cardView = cardRender.getCardView(mListView);
            cardRender.renderCardView(cardView, nodeWidget.getVtnHybridCardDetailWidget());
            return cardView;
        }
    }

    /**
     * Unlike the other detail renderers, this one is stored in a field so later EPG changes can
     * update it, and it also routes the live-chat and start-over buttons to the host callbacks.
     */
    private View getHybridDetailL1HeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        mVtnHybridDetailCardL1BaseRender = new VtnHybridDetailCardL1BaseRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> metaData) {
                handleVtnCardClick(view, data, metaData);
            }

            // When a comment-box listener exists, any live-chat press renders the comment box; for
            // an EPG card the box is refreshed first.
            @Override
            public void fireOnVtnLiveChatBtnClicked(View view, Object data, Map<String, String> metaData) {
                    if (mVtnCommentBoxListener == null) {
                        return;
                    }
                    if (data instanceof VtnNodeEpgCard) {
                        mVtnCommentBoxListener.refreshCommentBoxUI();
                    }
                mVtnCommentBoxListener.renderCommentBoxUI();
            }

            // Start-over asks the host player to seek to the beginning; the press is ignored when
            // the host lacks that callback.
            @Override
            public void fireOnVtnStartOverBtnClicked() {
                VtnLog.trace("fireOnVtnStartOverBtnClicked");
                if (mVtnPlayerStartOverCallBack != null) {
                    mVtnPlayerStartOverCallBack.onVideoPlaybackSeekToStart();
                }
            }
        };


        final View cardView = mVtnHybridDetailCardL1BaseRender.getCardView(mListView);
        mVtnHybridDetailCardL1BaseRender.renderCardView(cardView, nodeWidget.getVtnHybridCardDetailWidget());

        return cardView;
    }

    /**
     * Applies an EPG date change to the stored level-one header; does nothing when no level-one
     * hybrid header was built.
     */
    private void getEPGChangeCardDetails(VtnNodeEpgCard epgCart, boolean isNextDate) {
        if(epgCart == null){
            return;
        }
        if(mVtnHybridDetailCardL1BaseRender != null){
            mVtnHybridDetailCardL1BaseRender.updateHybridDetailsWidgetOnEpgChange(epgCart,isNextDate);
        }
    }

    /**
     * Layouts 2 and 3 pick their own renderers; any other layout value uses level one.
     */
    private View getVideoDetailHeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        switch (nodeWidget.getLayout()) {
            case 2:
                return getVideoDetailL2HeaderWidgetView(nodeWidget);
            case 3:
                return getVideoDetailL3HeaderWidgetView(nodeWidget);
        }
        return getVideoDetailL1HeaderWidgetView(nodeWidget);
    }

    private View getVideoDetailL1HeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        VtnVideoDetailCardRender render = new VtnVideoDetailCardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> metaData) {
                handleVtnCardClick(view, data, metaData);
            }
        };
        final ViewGroup cardView = render.getCardView(mListView);
        render.renderVideoDetailFrame(cardView, nodeWidget.getVtnVideoDetailsWidget());

        return cardView;
    }

    private View getVideoDetailL2HeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        VtnVideoDetailL2CardRender render = new VtnVideoDetailL2CardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> metaData) {
                handleVtnCardClick(view, data, metaData);
            }
        };

        ViewGroup cardView = render.getCardView(mListView);
        render.renderVideoDetailFrame(cardView, nodeWidget.getVtnVideoDetailsWidget());

        return cardView;
    }

    private View getVideoDetailL3HeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        VtnVideoDetailL3CardRender render = new VtnVideoDetailL3CardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> metaData) {
                handleVtnCardClick(view, data, metaData);
            }
        };

        ViewGroup cardView = render.getCardView(mListView);
        render.renderVideoDetailFrame(cardView, nodeWidget.getVtnVideoDetailsWidget());

        return cardView;
    }

    /**
     * Same choice as for the hybrid detail: layout 2 is level two, and every other value is level
     * one.
     */
    private View getMovieDetailHeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        if (nodeWidget.getLayout() != 2) {
            return getMovieDetailL1HeaderWidgetView(nodeWidget);
        }
        return getMovieDetailL2HeaderWidgetView(nodeWidget);
    }

    private View getMovieDetailL1HeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        VtnMovieDetailCardRender render = new VtnMovieDetailCardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> metaData) {
                handleVtnCardClick(view, data, metaData);
            }
        };
        final ViewGroup cardView = render.getCardView(mListView);
        render.renderMovieDetailFrame(cardView, nodeWidget.getVtnMovieDetailsWidget());

        return cardView;
    }

    private View getMovieDetailL2HeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        VtnMovieDetailL2CardRender render = new VtnMovieDetailL2CardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> metaData) {
                handleVtnCardClick(view, data, metaData);
            }
        };

        ViewGroup cardView = render.getCardView(mListView);
        render.renderMovieDetailFrame(cardView, nodeWidget.getVtnMovieDetailsWidget());

        return cardView;
    }

    /**
     * Returns null, and so adds no header, when the host is not an AppCompatActivity or the widget
     * has no cards. Each renderer built here joins the list that the auto-swipe timer walks.
     */
    private View getVideoCarouselHeaderWidgetView(final VtnWidget nodeWidget) {
        if (nodeWidget == null) {
            return null;
        }
        if (!(getActivity() instanceof AppCompatActivity)) {
            return null;
        }
        JSONArray jsonArray = nodeWidget.getCards();
        if (jsonArray == null) {
            return null;
        }
        if (jsonArray.length() <= 0) {
            return null;
        }

        VtnVideoCarouselRender render = new VtnVideoCarouselRender((AppCompatActivity) getActivity());
        if (mVtnVideoCarouselRenderList == null) {
            mVtnVideoCarouselRenderList = new ArrayList<VtnVideoCarouselRender>();
        }
        mVtnVideoCarouselRenderList.add(render);

        final ViewGroup videoCarouselView = render.getCardView(mListView, nodeWidget);
        render.renderCards(videoCarouselView, nodeWidget);
        // Restarts the timer so a carousel built after onResume also begins auto-swiping.
        startCarouselAnimation();
        return videoCarouselView;
    }

    private void stopCarouselAnimation() {
        mCarouselAnimationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears any pending tick before posting, so repeated calls keep a single chain of 5000 ms
     * ticks; each tick swipes every carousel and then posts the next one.
     */
    private void startCarouselAnimation() {
        if (mVtnVideoCarouselRenderList == null) {
            return;
        }
        mCarouselAnimationHandler.removeCallbacksAndMessages(null);
        mCarouselAnimationHandler.postDelayed(new Runnable() {
            public void run() {
                for (VtnVideoCarouselRender render : mVtnVideoCarouselRenderList) {
                    render.triggerAutoSwipe();
                }
                startCarouselAnimation();
            }
        }, 5000);
    }


    public static VtnCompositeListFragment getInstance(){
        return mInstance;
    }

    /**
     * Adds the loading footer only when the list has no footer yet, and schedules its removal
     * 15000 ms later whether or not a page has arrived by then.
     */
    public void addPaginationFooterView() {
        if(mContext == null){
            return;
        }
        if(mListView == null){
            return;
        }
        final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mPaginationFooterView = layoutInflater.inflate(R.layout.vtn_pagination_loader, null, false);
        if(mPaginationFooterView != null){
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mPaginationFooterView);
                removePaginationFooterView(mPaginationFooterView);
            }

        }
    }

    private void removePaginationFooterView(final View mPaginationFooterView) {
        if(mContext == null){
            return;
        }
        if(mListView == null){
            return;
        }
        if(mPaginationFooterView == null){
            return;
        }
        Handler handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                // Checks the count when the delay ends, since the footer may already be gone by
                // then.
                if (mListView.getFooterViewsCount() >= 1) {
                    mListView.removeFooterView(mPaginationFooterView);

                }
            }
        }, 15000);

    }
    /**
     * Triggers a page fetch when the last item is visible. With 20 items, first visible 17 and 3
     * visible, 17 + 3 = 20 reaches the end; an empty list (total 0) never triggers.
     */
    private AbsListView.OnScrollListener getVtnScrollListener(final ListView vtnListView) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    if(!VtnUtils.isEmptyStr(mDataNextUrl) && !isLoadingGridListingNextURL) {
                        // Set before fetching so further scroll events do not start more requests;
                        // it is cleared after a page with cards arrives or the request fails.
                        isLoadingGridListingNextURL = true;
                        fetchUpNextData();
                    }
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
        };
    }
    /**
     * Fetches the page at mDataNextUrl. When offline it retries every 2000 ms, clearing earlier
     * retries so only one is pending, and the loading flag stays set meanwhile, so scrolling
     * starts nothing new.
     */
    private void fetchUpNextData() {
        if((getActivity() != null) && (mDataNextUrl != null) && !"".equals(mDataNextUrl)){
            if(!VtnUtils.isNetworkAvailable(getActivity())) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchUpNextData();
                    }
                }, 2000);
                return;
            }
        }

        // A request for the same URL as the current fetcher returns without starting a new fetch;
        // otherwise the old fetcher is invalidated before it is replaced.
        if (mGetPaginationResponseObj != null) {
            if(mGetPaginationResponseObj.isDuplicatePaginationRequest(mDataNextUrl)){
                return;
            }
            mGetPaginationResponseObj.invalidateVtnResponse();
        }
        mGetPaginationResponseObj = new VtnGetCacheablePaginationData(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObj) {
                if(jsonObj == null){
                    return;
                }
                JSONObject jsonDataObj = jsonObj.optJSONObject("response");
                if(jsonDataObj == null){
                    return;
                }
                // The page JSON is wrapped as one widget that holds that page's cards and its own
                // next URL.
                VtnBasePageData pageData = new VtnPageData(jsonDataObj);
                VtnBaseWidget nodeWidget = new VtnWidget(pageData.getPageDataJSONObject());
                // Only responses that did not come from the cache are passed on for caching.
                if(!isAPIDataServedFromCache()){
                    __populateRawDataFromAPIForCache(mContext, jsonObj);
                }
                // Cleared first so a page without cards ends pagination: the next URL stays empty
                // and the loading flag stays set, so no further fetch starts.
                mDataNextUrl = "";
                // A page with cards is stored before updateWidgets so the rebuild already includes
                // it; the next URL and the loading flag are reset only afterwards.
                if (nodeWidget.hasCards()) {
                    mInfiniteGridWidgetItems.add((VtnWidget) nodeWidget);
                    updateWidgets();
                    mDataNextUrl = nodeWidget.getNextUrl();
                    isLoadingGridListingNextURL = false;
                }
            }

            // Cancels the failed request and clears the loading flag, so the next scroll to the
            // end retries the same URL.
            @Override
            protected void onError() {
                VtnLog.trace("FETCHING NEXT PAGE - onError");
                mGetPaginationResponseObj.cancelLastRequest();
                isLoadingGridListingNextURL = false;
            }
        };
        // Logs only when fetch reports true, meaning a request was started.
        if(mGetPaginationResponseObj.fetch(mDataNextUrl)){
            VtnLog.trace("FETCHING NEXT PAGE: "+mDataNextUrl);
        }
    }

}
