/*
 * Shows a server-described page of widgets in a single GridView. The host activity supplies the
 * widgets, card clicks, the page title and filter events, and this fragment uses each of them only
 * if the activity implements the matching interface. setupVtnLayout and updateWidgets pass every
 * widget to parseWidget. parseWidget picks a card layout and column count, builds a fresh adapter
 * and appends the widget's cards, nested widgets or items. Three sources add or replace content
 * later: scrolling near the end fetches mDataNextUrl, selecting a tab reloads a page and renders
 * only the widget whose type matches mGridWidgetType, and a video filter replaces the cards with
 * its result. One Handler carries the delayed no-data check and the offline retries, and each post
 * first clears every pending one.
 */
package com.jalnelin.theme.app.venus.model.gridwidget.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalnelin.base.v2.api.page.GetPaginationResponse;
import com.jalnelin.base.v2.api.page.cache.VtnGetCacheablePageData;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.data.misc.VtnNoDataCard;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeItems;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.filter.VtnVideoFilterWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.hybrid.card.utils.VtnHybridCardUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.filter.video.VtnVideoFilterManager;
import com.jalnelin.theme.app.venus.model.filter.video.listener.VtnVideoFilterListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.layout.grid.adapter.VtnGridWidgetAdapter;
import com.jalnelin.theme.app.venus.model.search.BaseSearchActivityImpl;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnGridWidgetFragment extends Fragment {

    /**
     * Uses the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Data URL of the selected tab. triggerTabAction resets it to "" and fetchTabTargetUrl does
     * nothing while it is empty.
     */
    protected String mTabTargetUrl;
    /**
     * Next-page URL taken from the last rendered widget. Null or "" stops pagination, and tab
     * switches clear it so pages from the old tab are not appended.
     */
    private String mDataNextUrl;
    /**
     * True from the start of a tab fetch until its result arrives, so checkForNoDataMessage does
     * not show the empty message mid-load. onError does not clear it, so it stays set through
     * retries.
     */
    private boolean mIsWaitingForData;
    /**
     * Type of the first widget rendered. It is set only while empty and is then used to pick the
     * matching widget out of a tab's page response.
     */
    private String mGridWidgetType;
  
    /**
     * Shared by the no-data check and the retry loops. Every post is preceded by
     * removeCallbacksAndMessages(null), so at most one of these runnables is pending and a new one
     * cancels the old.
     */
    private Handler mHandler = new Handler();
    /**
     * Toggled by filter icon clicks and reset to false when a filter request starts loading.
     */
    private boolean mIsFilterVisible = false;

    private View mLoader;
    private GridView mGridView;
    private View mNoDataView;
    private View mRootView;

    /**
     * Provider and handler fields stay null when the host does not implement the interface, so
     * every use is null-checked.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnWidgetListener mVtnWidgetListener;
    
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private Context mContext;

    private ViewGroup  mGridFilterHld;
    private VtnVideoFilterManager mVtnVideoFilterManager;    
    private VtnVideoFilterListener mVtnVideoFilterListener;
    private VtnGetCacheablePageData mGetPageData;
    private GetPaginationResponse mGetPaginationResponseObj;
    /**
     * Query parameters for the tab fetch: the link's own URL params plus category_id.
     */
    private HashMap<String,String> mTabExtraParams;

    /**
     * Holds the no-data title and message views. Its being non-null also tells updateWidgets that
     * the layout has been built.
     */
    private VtnGridWidgetVH mVtnGridWidgetVH;
    /**
     * Replaced each time setupVtnGridAdapter runs, so with several listing widgets the last one
     * parsed owns the grid.
     */
    private VtnGridWidgetAdapter mAdapter;

    private View mGridTabDivider;
    private View mGridTabHld;
    private TabLayout mGridTabLayout;
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
            mVtnWidgetProvider.addVtnWidgetListener(getVtnWidgetListener());
        }
        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }
        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }

        if (context instanceof VtnVideoFilterListener) {
            mVtnVideoFilterListener = (VtnVideoFilterListener) context;
            // getVtnVideoFilterListener builds a new instance on every call, and only this one is
            // kept.
            mVtnVideoFilterListener.registerFilterEvent(getVtnVideoFilterListener());
        }        
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeVtnWidgetListener();
    }
  
    private void removeVtnWidgetListener() {
        if (mVtnWidgetListener != null && mVtnWidgetProvider != null) {
            mVtnWidgetProvider.removeVtnWidgetListener(mVtnWidgetListener);
        }
    }  

    /**
     * Created once and cached, so the object passed to removeVtnWidgetListener is the one that was
     * added.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mVtnVideoFilterManager != null) {
            mVtnVideoFilterManager.cancelFilterRequests();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.vtn_grid_page_content, container, false);
        
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Needs the root view, an activity, a provider and a widget array. If any is missing it
     * returns before creating mVtnGridWidgetVH, which lets updateWidgets retry the whole setup.
     * Tabs stay hidden until a widget supplies them, and the loader shows until cards arrive or
     * the no-data check hides it.
     */
    private void setupVtnLayout() {

        if (mRootView == null) return;
        if (getActivity() == null) return;
        if (mVtnWidgetProvider == null) return;

        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (widgets == null) return;

        mVtnGridWidgetVH = new VtnGridWidgetVH();

        mGridView = (GridView) mRootView.findViewById(R.id.gridview);
        mGridFilterHld = (ViewGroup) mRootView.findViewById(R.id.vtn_grid_video_filter_hld);
        mNoDataView = mRootView.findViewById(R.id.vtn_no_data_hld);
        mLoader  = mRootView.findViewById(R.id.loader);
        toggleLoaderVisibility(true);
        
        mGridTabHld = mRootView.findViewById(R.id.vtn_grid_tab_hld);
        mGridTabHld.setVisibility(View.GONE);
        mGridTabLayout = (TabLayout)mRootView.findViewById(R.id.vtn_grid_tab_layout);
        mGridTabDivider = mRootView.findViewById(R.id.vtn_grid_tab_divider);
        
        mVtnGridWidgetVH.vtn_no_data_title = (TextView) mNoDataView.findViewById(R.id.vtn_no_data_title);
        mVtnGridWidgetVH.vtn_no_data_message = (TextView) mNoDataView.findViewById(R.id.vtn_no_data_message);
        
        for(int i=0; i<widgets.length();i++) {
            parseWidget(widgets.optJSONObject(i));
        }

        // The no-data check runs one second later, which gives rendering and any tab fetch started
        // above time to set state. Earlier posts are cancelled first.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable(){
            public void run() {
                checkForNoDataMessage();
            }
        }, 1000);    
    }

    /**
     * Runs when the provider reports new widgets. If the layout was never built it delegates to
     * setupVtnLayout; otherwise it re-parses every widget into the existing views, each listing
     * widget replacing the adapter.
     */
    private void updateWidgets() {
        if (mRootView == null) return;
        if (getActivity() == null) return;
        if (mVtnWidgetProvider == null) return;

        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (widgets == null) return;

        if (mVtnGridWidgetVH == null) {
            setupVtnLayout();
            return;
        }

        for(int i=0; i<widgets.length();i++) {
            parseWidget(widgets.optJSONObject(i));
        }
    }

    private void toggleLoaderVisibility(boolean show) {

        // The search activity never shows this loader, even when show is true.
        if (getActivity() instanceof BaseSearchActivityImpl ) {
            show = false;
        }

        if (mLoader != null) {
            mLoader.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    private void clearNoDataMessage() {

        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    private void checkForNoDataMessage() {

        if (mIsWaitingForData) {
            return;
        }

        boolean hasData =  ( mAdapter != null && mAdapter.getCount()>0 );
        boolean showNoData = !hasData;

        if (getActivity() instanceof BaseSearchActivityImpl ) {
            showNoData = false;
        }

        if (mNoDataView != null) {
            if (showNoData) {
                toggleLoaderVisibility(false);
            }
            mNoDataView.setVisibility(showNoData?View.VISIBLE:View.GONE);
        }
    }

    private void parseWidget(JSONObject obj) {

        if (obj == null) return;

        VtnWidget vtnWidget = new VtnWidget(obj);
        switch(vtnWidget.getType()) {
            case "HybridGridListing":
                setupVtnGridAdapter(vtnWidget, VtnHybridCardUtils.getHybridGridLayoutResource(vtnWidget), getLinearListWidth());
                renderGridList(vtnWidget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                // Column count comes from the hybrid card utilities for this widget.
                mGridView.setNumColumns(VtnHybridCardUtils.getHybridGridNumColumns(vtnWidget));
                break;

            case "VideoGridListing":
                // A 3x4 image ratio selects the taller card layout and forces 3 columns. Other
                // ratios leave the column count as the GridView already had it.
                int layout = VtnUtilWidget.isImageRatio3x4(vtnWidget)
                             ? R.layout.vtn_fullview_card_video_r3x4 : R.layout.vtn_fullview_card_video;

                setupVtnGridAdapter(vtnWidget, layout, getLinearListWidth());
                renderGridList(vtnWidget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                if (VtnUtilWidget.isImageRatio3x4(vtnWidget)) {
                    mGridView.setNumColumns(3);
                }
                break;

            case "VideoVerticalListing":
                setupVtnGridAdapter(vtnWidget, R.layout.vtn_card_lh_video_l2, getLinearListWidth());
                renderGridList(vtnWidget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;

            case "TicketVerticalListing":
                setupVtnGridAdapter(vtnWidget, R.layout.vtn_fullview_card_ticket_l1, getLinearListWidth());
                renderGridList(vtnWidget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;

            case "MessageWidget":
                // Shows the widget title as the message. NotFound below shows its message field
                // instead, and neither touches the adapter.
                mNoDataView.setVisibility(View.VISIBLE);
                mVtnGridWidgetVH.vtn_no_data_message.setText(vtnWidget.getTitle());
                break;

            case "ShowListing":
                setupVtnGridAdapter(vtnWidget, R.layout.vtn_browse_card, getLinearListWidth());
                renderGridList(vtnWidget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;

            case "MovieGridListing":
                setupVtnGridAdapter(vtnWidget, R.layout.vtn_fullview_card_movie, getLinearListWidth());
                renderGridList(vtnWidget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(3);
                break;

            case "CompositeEpgVerticalListing":
                setupVtnGridAdapter(vtnWidget, R.layout.vtn_linear_tuple_composite_epg, getLinearListWidth());
                renderGridList(vtnWidget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;

            case "ShowGridListing":
                setupVtnGridAdapter(vtnWidget, R.layout.vtn_browse_card, getLinearListWidth());
                renderGridList(vtnWidget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;

            case "HybridRSSWidgetV1":
                setupVtnGridAdapter(vtnWidget, R.layout.vtn_hybrid_rss_card_v1, getLinearListWidth());
                renderGridList(vtnWidget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
                        

            case "NotFound":
                mNoDataView.setVisibility(View.VISIBLE);
                mVtnGridWidgetVH.vtn_no_data_message.setText(vtnWidget.getMessage());
                break;

            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + vtnWidget.getType());
        }
    }

    private void setupVtnGridAdapter(VtnWidget vtnWidget, final int listItemLayout, final int columnWidth) {

        mAdapter = new VtnGridWidgetAdapter(
                                  getActivity(),
                                  listItemLayout,
                                  new ArrayList<Object>()
                             ) {

            @Override
            protected void onVtnWatchListCardRemoved(long videoId) {

                // Records the removed id, then rebuilds the list from the adapter, keeping only
                // VtnVideoData entries whose ids are not marked removed. Entries of any other
                // class are not copied into the new list.
                VtnWatchListUtils.logRemovedWatchListVideoId(mContext, videoId);
                if (mAdapter != null) {
                    List<Object> items = new ArrayList<>();
                    for(int i=0; i<mAdapter.getCount(); i++) {
                        Object obj = mAdapter.getItem(i);
                        if (obj instanceof VtnVideoData) {
                            VtnVideoData vtnVideoData = (VtnVideoData)obj;
                            long videoIdTmp = vtnVideoData.getVideoId();
                            boolean isRemoved = VtnWatchListUtils.isVideoIdRemovedFromWatchList(mContext, videoIdTmp);
                            if (!isRemoved) {
                                items.add(obj);
                            }
                        }
                    }
                    mAdapter.refreshAllCardSets(items);
                    // Re-checks so that removing the last card shows the no-data message.
                    checkForNoDataMessage();
                }      
            } 

            @Override
            protected void onVtnCardClicked(View view, Object data, Map<String, String> meta) {
                handleVtnCardClick(view, data, meta);
            }
        };

        mAdapter.setWidget(vtnWidget);
        mGridView.setAdapter(mAdapter);
        mGridView.setColumnWidth(columnWidth);
        // The listener is tied to this grid, and every listing widget re-installs it along with
        // its new adapter.
        mGridView.setOnScrollListener( getVtnScrollListener(mGridView) );

        if (  ( mVtnAppPageMetaDataProvider != null ) && ( vtnWidget != null )  ) {
                mVtnAppPageMetaDataProvider.setVtnAppPageTitle(vtnWidget.getTitle());
        }
        
        if (vtnWidget != null) {

            JSONObject vtnWidgetFilterObj = vtnWidget.getFilterWidget();
            setupFilterWidget(vtnWidgetFilterObj);

            JSONArray vtnTabs = vtnWidget.getTabs();
            setupVtnTabs(vtnTabs);

            // The widget's own no-data card overrides the default empty-state text.
            if (vtnWidget.hasNoDataCard()) {
                VtnNoDataCard noDataCard = vtnWidget.getNoDataCard();
                modifyNoDataMessage(noDataCard);
            }
        }
    }

    private void modifyNoDataMessage(VtnNoDataCard vtnNoDataCard) {

        if (vtnNoDataCard == null) return;
        if(  ( mVtnGridWidgetVH == null )  ) return;

        String title = vtnNoDataCard.getTitle();
        mVtnGridWidgetVH.vtn_no_data_title.setVisibility(
                                isEmptyStr(title)? View.GONE : View.VISIBLE
                            );
        mVtnGridWidgetVH.vtn_no_data_title.setText(VtnUtils.formatHTML(title));
        mVtnGridWidgetVH.vtn_no_data_message.setText(VtnUtils.formatHTML(vtnNoDataCard.getMessage()));
    }

    protected boolean isEmptyStr(String value){

        return (value == null || "".equals(value) || "null".equalsIgnoreCase(value));
    }

    private void setupVtnTabs(JSONArray tabs) {

        if (mGridTabHld == null) return;
        if (mGridTabLayout == null) return;
        if (tabs == null) return;

        if (tabs.length()<=0) {
            mGridTabHld.setVisibility(View.GONE);
            return;
        }

        mGridTabHld.setVisibility(View.VISIBLE);
        mGridTabLayout.clearOnTabSelectedListeners();
        mGridTabLayout.removeAllTabs();
        List<VtnCardData> mTabItems = new ArrayList<>();
        // Index into mTabItems, not into the raw array, taken before the item is added. Skipped
        // entries therefore do not shift it: with [invalid, link A, active link B], B gets
        // position 1. If several links are active, the last one wins.
        int activeTabPos = 0;
        boolean removeTabDivider = false;

        for(int i=0; i<tabs.length(); i++) {

            JSONObject tabObj = tabs.optJSONObject(i);
            if (tabObj == null) continue;

            Object obj = VtnCardData.getCardDataObj(tabObj.optJSONObject("link"));
            if (obj == null) continue;
            if ( !(obj instanceof VtnCardData) ) continue;

            VtnCardData item =  (VtnCardData)obj;
            if ( !isTabCardSupported(item) ) continue;

            if (item instanceof VtnLinkCardData) {
                VtnLinkCardData linkCardData = (VtnLinkCardData) item;
                if (linkCardData.isLinkActive()) {
                    activeTabPos = mTabItems.size();
                }
            }

            mTabItems.add(item);

            // Layout 1 or 2 switches to the secondary tab style and background and hides the
            // divider; any other value keeps the default item. Once one tab uses the secondary
            // style, the divider stays hidden for the whole bar.
            int layoutType = item.getLayout();
            int mTabItemLayout = R.layout.vtn_grid_tab_item;
            switch ( layoutType ) {
                case 1:
                case 2:
                    mTabItemLayout = R.layout.vtn_grid_tab_item_l2;
                    mGridTabHld.setBackgroundResource(R.drawable.vtn_theme_tab_nav_secondary_bg);
                    removeTabDivider = true;
                    break;
            }

            TabLayout.Tab newTab = mGridTabLayout.newTab();
            newTab.setCustomView(mTabItemLayout);
            newTab.setText(item.getTitle());
            mGridTabLayout.addTab(newTab);
        }

        mGridTabDivider.setVisibility( removeTabDivider?View.GONE:View.VISIBLE);
        // Scrollable for exactly one tab or more than three, fixed for two or three. So 1 gives
        // scrollable, 3 gives fixed and 4 gives scrollable.
        mGridTabLayout.setTabMode( ( mTabItems.size()>3 || mTabItems.size()==1 )
                                   ?TabLayout.MODE_SCROLLABLE:TabLayout.MODE_FIXED);

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener(){
            public void onTabReselected(TabLayout.Tab tab){
                VtnLog.trace("onTabReselected");
            }

            public void onTabUnselected(TabLayout.Tab tab){
                VtnLog.trace("onTabUnselected");
            }

            public void onTabSelected(TabLayout.Tab tab) {
                VtnLog.trace("TAB: onTabSelected");
                // Tab positions line up with mTabItems because each kept item adds exactly one tab
                // in the same loop iteration.
                VtnCardData item = mTabItems.get(tab.getPosition()) ;
                triggerTabAction(item);
            }
        };

        // Uses addOnTabSelectedListener from API 26 and setOnTabSelectedListener below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mGridTabLayout.addOnTabSelectedListener(tabSelectedListener);
        } else {
            mGridTabLayout.setOnTabSelectedListener(tabSelectedListener);
        }

        if (mTabItems.size()>0) {

            if( activeTabPos >= mTabItems.size() ) {
                activeTabPos = 0;
            }

            final int finalActiveTabPos = activeTabPos;
            final  TabLayout.Tab tabToActivate = mGridTabLayout.getTabAt(activeTabPos);
            // Posted so the selection runs after the tab bar is attached and laid out. A negative
            // position means the tab was removed before the post ran. The action is triggered
            // explicitly because reselecting an already selected tab only logs.
            mGridTabLayout.post( new Runnable() {
                public void run() {
                    if (tabToActivate.getPosition() < 0) return;
                    tabToActivate.select();
                    VtnCardData item = mTabItems.get(finalActiveTabPos) ;
                    triggerTabAction(item);
                }
            });
        }
    }

    private void triggerTabAction(VtnCardData item) {

        if (item == null) return;
        toggleLoaderVisibility(true);
        mDataNextUrl = "";
        mTabTargetUrl="";
        mTabExtraParams = new HashMap<String,String>();
        mAdapter.clearCards();

        if (item instanceof VtnLinkCardData) {
            VtnLinkCardData vtnLinkCardData = (VtnLinkCardData)item;

            clearNoDataMessage();
            mTabTargetUrl = vtnLinkCardData.getDataURL().getDataURL();

            HashMap<String,String> aParams = vtnLinkCardData.getDataURL().getUrlParams();
            mTabExtraParams = new HashMap<String,String>();
            if (aParams != null) {
                mTabExtraParams.putAll(aParams);
            }
            // Added after the URL params, so it replaces any param of the same name.
            mTabExtraParams.put("category_id",VtnLinkCardData.getCategoryId(vtnLinkCardData));


            fetchTabTargetUrl();
        }
    }

    private boolean isTabCardSupported(VtnCardData item) {

        if (item == null) return false;

        switch(item.getType()) {
            case "Link":
            return true;

            default:
            VtnLog.trace("UNSUPPORTED TAB CARD: " + item.getType());
            return false;
        }
    }

    private void renderGridList(VtnWidget vtnWidget) {

        if (vtnWidget == null) return;

        if (VtnUtils.isEmptyStr(mGridWidgetType)) {
            mGridWidgetType = vtnWidget.getType();
        }

        // Overwritten on every render, so a response without a next URL ends pagination.
        mDataNextUrl = vtnWidget.getNextUrl();
        
        if (vtnWidget.hasCards()) {

            JSONArray cards = vtnWidget.getCards();
            if (cards == null) return;
            if (cards.length()<=0) return;
            toggleLoaderVisibility(false);
            clearNoDataMessage();
            ArrayList<Object> items = buildCardGridList(vtnWidget);
            mAdapter.addNewCards(items);
        }
        else if (vtnWidget.hasWidgets()) {

            JSONArray widgetsArr = vtnWidget.getWidgets();
            if (widgetsArr == null) return;
            if (widgetsArr.length()<=0) return;
            toggleLoaderVisibility(false);
            clearNoDataMessage();
            ArrayList<Object> widgets = buildWidgetGridList(vtnWidget);
            mAdapter.addNewCards(widgets);
        }
        else if (vtnWidget.hasItems()) {

            JSONArray items = vtnWidget.getItems();
            if (items == null) return;
            if (items.length()<=0) return;
            toggleLoaderVisibility(false);
            clearNoDataMessage();
            ArrayList<Object> gridItems = buildItemsGridList(vtnWidget);
            mAdapter.addNewCards(gridItems);
        }
    }

    private ArrayList<Object> buildItemsGridList(VtnWidget vtnWidget) {

        JSONArray items = vtnWidget.getItems();
        ArrayList<Object> itemsList = new ArrayList<Object>();
        for(int i=0; i<items.length(); i++) {
            JSONObject obj = items.optJSONObject(i);
            itemsList.add( new VtnNodeItems(obj) );
        }

        return itemsList;
    }

    private ArrayList<Object> buildCardGridList(VtnWidget vtnWidget) {

        JSONArray cards = vtnWidget.getCards();
        ArrayList<Object> cardsList = new ArrayList<Object>();

        for(int i=0; i<cards.length(); i++) {

            JSONObject obj = cards.optJSONObject(i);
            Object vtnObj = VtnCardData.getCardDataObj(obj);
            if (vtnObj == null) continue;
            cardsList.add(vtnObj);
        }

        return cardsList;
    }

    private ArrayList<Object> buildWidgetGridList(VtnWidget vtnWidget) {

        JSONArray widgets = vtnWidget.getWidgets();
        ArrayList<Object> widgetsList = new ArrayList<Object>();

        if (widgets != null) {
            for(int i=0; i<widgets.length(); i++) {
                JSONObject obj = widgets.optJSONObject(i);
                if ( obj != null ) {
                    widgetsList.add( new VtnWidget(obj) );
                }
            }
        }

        return widgetsList;
    }

    private void setupFilterWidget(JSONObject vtnWidgetFilterObj) {

        if (vtnWidgetFilterObj == null) {
            return;
        }

        VtnWidget vtnWidget = new VtnWidget(vtnWidgetFilterObj);

        switch(vtnWidget.getType()) {

            case "VideoFilter":
                renderVideoFilterWidget(vtnWidget);
                break;

            default:
                VtnLog.trace("UNSUPPORTED FILTER WIDGET: " + vtnWidget.getType());
        }
    }

    private void renderVideoFilterWidget(VtnWidget vtnWidget) {

        if (vtnWidget == null) return;
        if (mGridFilterHld == null) return;

        VtnVideoFilterWidget videoFilterWidget =  vtnWidget.getVtnVideoFilterWidget();

        mVtnVideoFilterManager = new VtnVideoFilterManager(mContext) {

            @Override
            protected void notifyRequestLoading() {
                mAdapter.clearCards();
                mGridFilterHld.setVisibility(View.GONE);
                mIsFilterVisible = false;
                clearNoDataMessage();
                toggleLoaderVisibility(true);
            }

            @Override
            protected void processFilterResult(JSONObject respObj) {
                
                if (respObj == null) {
                    return;
                }

                JSONObject widgetObj = respObj.optJSONObject("response");
                if (widgetObj == null) {
                    return;
                }

                // Cleared first because renderGridList appends.
                mAdapter.clearCards();
                VtnWidget vtnWidget = new VtnWidget(widgetObj);
                renderGridList(vtnWidget);
                // Checked right away because a filter result does not set mIsWaitingForData.
                checkForNoDataMessage();
            }
        };

        mVtnVideoFilterManager.buildFilterWidget(videoFilterWidget);

        if (mVtnVideoFilterManager.hasValidFilterWidgets()) {
            mVtnVideoFilterManager.renderFilterWidget(mGridFilterHld);
            if (mVtnVideoFilterListener != null) {
                mVtnVideoFilterListener.notifyFilterChanges();
            }
        }
        else {
            mGridFilterHld.setVisibility(View.GONE);
        }
    }
  
    private void handleVtnCardClick(View v, Object data, Map<String, String> meta) {

        if (mVtnCardClickHandler != null) {
            mVtnCardClickHandler.handleVtnCardClick(data, meta);
        }
        else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }  
    }

    private AbsListView.OnScrollListener getVtnScrollListener(final GridView gvObj) {   
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Prefetches when fewer than 30 items remain past the visible window. With total
                // 100, first 65 and visible 6, 101 > 100 and a fetch starts; with first 60, 96
                // does not. This runs on every scroll callback, and fetchNextPage filters repeats.
                if (totalItemCount>0
                    &&(firstVisibleItem+visibleItemCount + 30 > totalItemCount) ) {
                    fetchNextPage();
                }
            }
        };
    }

    private void fetchNextPage() {
        
        if (getActivity() == null) return;
        if ( (mDataNextUrl == null) || ("".equals(mDataNextUrl)) ) return;
        if (!VtnUtils.isNetworkAvailable(getActivity())) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable(){
                public void run() {
                    fetchNextPage();
                }
            }, 2000); 
            return;
        }

        if (mGetPaginationResponseObj != null) {
            if (mGetPaginationResponseObj.isDuplicatePaginationRequest(mDataNextUrl)) {
                return;
            }
            mGetPaginationResponseObj.invalidateVtnResponse();
        }

        mGetPaginationResponseObj = new GetPaginationResponse(getActivity()) {

            @Override
            protected void onResult(JSONObject respObj) {

                VtnLog.d(String.valueOf(respObj));
                if (respObj == null) return;
                JSONObject widgetObj = respObj.optJSONObject("response");
                if (widgetObj == null) return;
                VtnWidget vtnWidget = new VtnWidget(widgetObj);
                renderGridList(vtnWidget);
            }
                
            @Override
            protected void onError() {
                VtnLog.trace("FETCHING NEXT PAGE - onError");
                // No retry is posted here; further attempts come from later scroll events.
                mGetPaginationResponseObj.cancelLastRequest();
            }
        };

        // Logged only when fetch reports that a request was started.
        if ( mGetPaginationResponseObj.fetch(mDataNextUrl)  ) {
            VtnLog.trace("FETCHING NEXT PAGE: " + mDataNextUrl);
        }
    }

    private VtnVideoFilterListener mMyVtnVideoFilterListener;
    /**
     * Returns a new listener each call. showFilterIcon is true only when a manager exists with
     * valid filters, and a click toggles the filter panel only in that case.
     */
    private VtnVideoFilterListener getVtnVideoFilterListener(){

        mMyVtnVideoFilterListener =  new VtnVideoFilterListener() {

            @Override
            public void registerFilterEvent(VtnVideoFilterListener vtnVideoFilterListener) {
            }

            @Override
            public boolean showFilterIcon() {

                if (mVtnVideoFilterManager != null) {
                    return mVtnVideoFilterManager.hasValidFilterWidgets();
                }
                return false;
            }

            @Override
            public void notifyFilterClicked() {

                VtnLog.trace("filter notifyFilterClicked received in grid fragment");
                if (mVtnVideoFilterManager != null) {
                    if (mVtnVideoFilterManager.hasValidFilterWidgets()) {
                        mIsFilterVisible = !mIsFilterVisible;
                        mGridFilterHld.setVisibility(mIsFilterVisible?View.VISIBLE : View.GONE);
                    }
                }
            }

            @Override
            public void notifyFilterChanges() {
            }
        };

        return mMyVtnVideoFilterListener;
    }  

    protected void invalidatePaginationRequest() {

        if (mGetPaginationResponseObj != null) {
            mGetPaginationResponseObj.invalidateVtnResponse();
        }
    }  

    private void fetchTabTargetUrl() {

        if (getActivity() == null) return;
        if ( (mTabTargetUrl == null) || ("".equals(mTabTargetUrl)) ) return;
        mIsWaitingForData = true;
        VtnLog.trace("FETCHING TAB TARGET DATA: "+mTabTargetUrl);

        if (!VtnUtils.isNetworkAvailable(getActivity())) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable(){
                public void run() {
                    fetchTabTargetUrl();
                }
            }, 2000); 
            return;
        }
        
        if (mTabExtraParams == null) {
            mTabExtraParams = new HashMap<String,String>();
        }
        mDataNextUrl = "";
        invalidatePaginationRequest();
        if (mGetPageData != null) {
            mGetPageData.invalidateVtnResponse();
        }

        mGetPageData = new VtnGetCacheablePageData(getActivity()) {

            @Override
            protected void onResult(JSONObject respObj) {

                // Cleared before any early return, so a null or malformed response still allows
                // the no-data check to run later.
                mIsWaitingForData = false;
                if (respObj == null) return;

                // Only responses fetched from the network are handed to the cache.
                if (!isAPIDataServedFromCache()) {
                    __populateRawDataFromAPIForCache(mContext, respObj);
                }

                JSONObject pageObj = respObj.optJSONObject("response");
                if (pageObj == null) return;
                VtnPageData vtnPageData = new VtnPageData(pageObj);

                JSONArray widgets = vtnPageData.getWidgets();
                if (widgets == null) return;
                
                for(int i=0; i<widgets.length(); i++) {
                    JSONObject obj = widgets.optJSONObject(i);
                    if (obj == null) continue;
                    VtnWidget vtnWidget = new VtnWidget(obj);
                    // Only the first widget whose type matches the grid's recorded type is
                    // rendered; the page's other widgets are ignored.
                    if ( vtnWidget.getType().equals(mGridWidgetType) ) {
                        renderGridList(vtnWidget);
                        break;
                    }
                }

                checkForNoDataMessage();
            }
                
            @Override
            protected void onError() {

                // Errors retry every 2 seconds with no limit, and mIsWaitingForData stays true
                // meanwhile.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable(){
                    public void run() {
                        fetchTabTargetUrl();
                    }
                }, 2000); 
            }
        };
        mGetPageData.addExtraParams(mTabExtraParams);
        mGetPageData.fetch(mTabTargetUrl);   
    }

    private int getLinearListWidth() {

        return ViewGroup.LayoutParams.MATCH_PARENT;
    }    
}
