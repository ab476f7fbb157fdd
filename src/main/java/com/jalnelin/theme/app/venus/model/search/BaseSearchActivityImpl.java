/*
 * Runs a search page: a query from the search box is debounced and fetched from the server, and
 * the returned widgets are shown in a horizontal or grid frame. A no-results view or a message
 * overlay appears when nothing useful comes back. Setup reads a SearchForm widget from the page
 * data to pre-fill the query and labels. It also creates a suggestion manager whose results arrive
 * in onVtnSearchSuggestionResult. Suggestion and search-box listeners sit in two sets and are
 * notified by the fire methods. mSearchQuery and mIsSearchResultsActive are shared by the query
 * handler and the fetch callbacks so that stale or cancelled results are dropped.
 */
package com.jalnelin.theme.app.venus.model.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.search.GetSearchResults;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.search.VtnSearchSuggestionWidget;
import com.jalnelin.base.v2.model.widget.data.search.VtnSearchWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.search.callback.VtnSearchQueryListener;
import com.jalnelin.theme.app.venus.model.search.callback.searchBoxUI.VtnSearchBoxUIListener;
import com.jalnelin.theme.app.venus.model.search.callback.searchBoxUI.VtnSearchBoxUIProvider;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionProvider;
import com.jalnelin.theme.app.venus.model.search.suggestion.manager.VtnSearchSuggestionManager;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseSearchActivityImpl extends AbsCompositeListActivity implements
        VtnSearchQueryListener, VtnSearchSuggestionProvider, VtnSearchBoxUIProvider {

    private VtnSearchSuggestionManager mVtnSearchSuggestionManager;
    private VtnSearchSuggestionWidget mVtnSearchSuggestionWidget;
    private VtnSearchWidget mVtnSearchWidget;

    private String mSearchQuery;

    private View frame_search_suggestion;

    /**
     * True while a non-empty query is active. It is cleared when the query becomes empty, so
     * results that arrive later are ignored in loadSearchPageWidget.
     */
    private boolean mIsSearchResultsActive = false;

    /**
     * A HashSet, so each listener is held once and listeners are notified in no fixed order.
     */
    private HashSet<VtnSearchSuggestionListener> mSearchSuggestionListenerMap =
            new HashSet<VtnSearchSuggestionListener>();

    private HashSet<VtnSearchBoxUIListener> mVtnSearchBoxUIListenerMap =
            new HashSet<VtnSearchBoxUIListener>();

    private View mNoResultsHldView;
    private View mMessageOverlayHldView;
    private TextView mMessageOverlayText;

    private View search_horizontal_frame_hld;
    private View search_grid_frame_hld;

    @Override
    protected View getVtnHeaderView(final ViewGroup parent) {

        return getLayoutInflater().inflate(R.layout.vtn_app_header_search,
                parent, false);
    }

    @Override
    protected View getVtnContentView(final ViewGroup parent) {

        return this.getLayoutInflater().inflate(R.layout.vtn_search_content_screen,
                                                parent, false);
    }

    @Override
    protected View getVtnTopMenuView(final ViewGroup parent) {

        return null;
    }

    @Override
    protected View getVtnNavigationBarView(final ViewGroup parent) {

        return null;
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        finish();
        VtnAppAnimation.overridePendingTransition(this);
    }

    @Override
    protected void setupVtnView() {

        super.setupVtnView();
        // Runs after the base view setup, because it looks up this screen's views by id in the
        // activity.
        setupVtnSearchPageFrame();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The manager exists only if setupVtnSearchPageFrame got past its context check, hence the
        // null check.
        if(mVtnSearchSuggestionManager != null) {
            mVtnSearchSuggestionManager.destroy();
        }
    }

    private void setupVtnSearchPageFrame() {

        if(mContext == null) {
            return;
        }

        mNoResultsHldView = findViewById(R.id.vtn_search_page_no_results_hld);
        mMessageOverlayHldView = findViewById(R.id.vtn_search_page_message_overlay_hld);
        mMessageOverlayText = findViewById(R.id.vtn_search_message_overlay_text);
        search_horizontal_frame_hld = findViewById(R.id.search_horizontal_frame_hld);
        search_grid_frame_hld = findViewById(R.id.search_grid_frame_hld);
        frame_search_suggestion = findViewById(R.id.frame_search_suggestion);


        // A pre-filled query from the SearchForm widget is applied like a typed one: it starts the
        // delayed fetch and tells suggestion listeners the new text.
        JSONObject search_widget = null;
        VtnPageData mVtnPageData = getPageData();
        if(mVtnPageData != null) {

            search_widget = VtnUtilPageData.getWidgetJsonObjOfType(mVtnPageData,
                    "SearchForm");

            if(VtnUtilWidget.isValidWidget(search_widget)) {
                mVtnSearchWidget = new VtnSearchWidget(search_widget);
                String search_query = mVtnSearchWidget.getQueryString();
                if(search_query != null) {
                    if(search_query.length()>0) {
                        onVtnSearchQueryChanged(search_query);
                        fireVtnSearchQueryTextChangedEvents();
                    }
                }

                // Gives each search-box listener registered at this point the small search label;
                // listeners added later do not receive it.
                if(mVtnSearchBoxUIListenerMap != null) {
                    if(mVtnSearchWidget != null) {
                        for (VtnSearchBoxUIListener mListener : mVtnSearchBoxUIListenerMap) {
                            mListener.updateVtnSearchBoxUI(mVtnSearchWidget.labels().search_label_small);
                        }
                    }
                }
            }
        }

        // The manager is created even without a SearchForm widget, but it receives the widget, and
        // the overlay text is set, only when one was found.
        mVtnSearchSuggestionManager = new VtnSearchSuggestionManager(mContext, this);
        if(mVtnSearchWidget != null) {
            mVtnSearchSuggestionManager.setSearchWidget(mVtnSearchWidget);
            mMessageOverlayText.setText(VtnUtils.formatHTML(mVtnSearchWidget.labels().search_overlay_text));
        }

    }

    @Override
    public void onVtnSearchQueryChanged(String search_query) {

        // A repeated non-null query returns early, so identical updates do not restart the fetch.
        // A null query always passes this check.
        if(search_query != null) {
            if(search_query.equals(mSearchQuery)) {
                return;
            }
        }

        mSearchQuery = search_query;

        // With an empty query, results are switched off, the list is emptied and the no-results
        // check runs, which may show the message overlay instead.
        if(VtnUtils.isEmptyStr(search_query)) {

            mIsSearchResultsActive = false;
            hideLoaderView();
            setWidgets(new JSONArray());
            fireVtnWidgetChangedEvents();
            updateNoResultsViewVisibility();

        } else {

            // With a non-empty query, the list is cleared at once and the fetch is delayed 500 ms.
            // Clearing the handler first means only the last query typed within 500 ms is fetched;
            // typing c, ca, cat quickly gives a single fetch for cat.
            mIsSearchResultsActive  = true;
            setWidgets(new JSONArray());
            fireVtnWidgetChangedEvents();
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable(){
                @Override
                public void run() {

                    fetchSearchResults();
                }
            }, 500);
        }
    }

    @Override
    public void onVtnToggleSearchSuggestionView(boolean show) {

        if(frame_search_suggestion != null) {
            frame_search_suggestion.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onVtnRequestSearchSuggestion(String query) {

        if(mVtnSearchSuggestionManager == null) {
            return;
        }

        mVtnSearchSuggestionManager.requestSearchSuggestion(query);
    }

    @Override
    public void addVtnSearchSuggestionListener(VtnSearchSuggestionListener mListener) {

        if(mListener != null) {
            // Null and duplicate listeners are ignored.
            if (mSearchSuggestionListenerMap.contains(mListener) == false) {
                mSearchSuggestionListenerMap.add(mListener);
            }
        }
    }

    @Override
    public void removeVtnSearchSuggestionListener(VtnSearchSuggestionListener mListener) {

        if(mListener != null) {
            if (mSearchSuggestionListenerMap.contains(mListener)) {
                mSearchSuggestionListenerMap.remove(mListener);
            }
        }
    }


    /**
     * Expects the suggestion JSON to nest a page under "response" that holds a SearchSuggestions
     * widget. The suggestion frame is shown and listeners are updated only when that widget is
     * valid and reports a valid suggestion; every other case hides the frame. An invalid response
     * leaves the previous mVtnSearchSuggestionWidget in place.
     */
    @Override
    public void onVtnSearchSuggestionResult(JSONObject response) {

         if(response == null) {
             return;
         }

         JSONObject mResponse = response.optJSONObject("response");
         if(mResponse == null) {
             return;
         }

        JSONObject search_suggestion_widget = null;
        VtnPageData mVtnPageData = new VtnPageData(mResponse);
        if(mVtnPageData != null) {

            search_suggestion_widget = VtnUtilPageData.getWidgetJsonObjOfType(mVtnPageData,
                    "SearchSuggestions");
        }

        boolean has_valid_suggestion = false;

        if(VtnUtilWidget.isValidWidget(search_suggestion_widget)) {
            mVtnSearchSuggestionWidget = new VtnSearchSuggestionWidget(search_suggestion_widget);
            has_valid_suggestion = mVtnSearchSuggestionWidget.hasValidSuggestion();
        }

        if(has_valid_suggestion) {
            if(mVtnSearchSuggestionWidget != null) {
                onVtnToggleSearchSuggestionView(true);
                fireVtnSearchSuggestionUpdatedEvents();
            } else {
                onVtnToggleSearchSuggestionView(false);
            }
        } else {
            onVtnToggleSearchSuggestionView(false);
        }


    }

    @Override
    public void onVtnSearchSuggestionQuerySelected(String suggestion_query) {

        fireVtnSearchQueryTextChangedEvents();
    }

    private void fireVtnSearchSuggestionUpdatedEvents() {

        if(mSearchSuggestionListenerMap == null) {
            return;
        }

        for(VtnSearchSuggestionListener mListener : mSearchSuggestionListenerMap) {
            mListener.onVtnSearchSuggestionUpdated(mVtnSearchSuggestionWidget);
        }
    }

    private void fireVtnSearchQueryTextChangedEvents() {

        if(mSearchSuggestionListenerMap == null) {
            return;
        }

        for(VtnSearchSuggestionListener mListener : mSearchSuggestionListenerMap) {
            mListener.onVtnSearchQueryTextChanged(mSearchQuery);
        }
    }


    private void fetchSearchResults() {

        // Both guards stop a delayed or retried fetch once the query has been cleared.
        if(mIsSearchResultsActive == false) {
            return;
        }

        if(VtnUtils.isEmptyStr(mSearchQuery)) {
            return;
        }

        showLoaderView();

        // Without network, the loader stays visible and the fetch is retried every 4000 ms until a
        // connection appears or the query is cleared. Each retry reads mSearchQuery afresh, so it
        // fetches the latest query.
        if (VtnUtils.isNetworkAvailable(mContext) == false) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mContext == null) {
                        return;
                    }
                    fetchSearchResults();
                }
            }, 4000);

            return;
        }

        // Pending debounce or retry posts are dropped before the request. The query is captured so
        // the callback can compare it with the current one.
        mHandler.removeCallbacksAndMessages(null);
        final String requested_query = mSearchQuery;
        (new GetSearchResults(mContext) {
            @Override
            protected void onResult(JSONObject response) {

                if (BaseSearchActivityImpl.this.mContext == null) {
                    return;
                }

                // Results for a query that is no longer current are dropped.
                if (!requested_query.equals(BaseSearchActivityImpl.this.mSearchQuery)) {
                    return;
                }

                VtnLog.trace(BaseSearchActivityImpl.this.TAG, "Search results received");
                BaseSearchActivityImpl.this.loadSearchPageWidget(response);
            }

            @Override
            protected void onError() {

                // A failed request schedules one retry after 4000 ms, replacing any pending post.
                // The retry re-runs the guards, so a cleared query stops it.
                BaseSearchActivityImpl.this.mHandler.removeCallbacksAndMessages(null);
                BaseSearchActivityImpl.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(BaseSearchActivityImpl.this.mContext == null) {
                            return;
                        }
                        BaseSearchActivityImpl.this.fetchSearchResults();
                    }
                }, 4000);
            }
        }).setQuery(mSearchQuery).fetch();
    }

    private void loadSearchPageWidget(JSONObject response) {

        if(mContext == null) {
            return;
        }

        // Results are applied only while mIsSearchResultsActive is set; if the query was emptied
        // in the meantime, they are discarded.
        if(mIsSearchResultsActive) {

            hideLoaderView();

            // The frame is chosen and the response is handed to loadHomePageWidget before the
            // widget-change events and the no-results check run.
            updateSearchResultCardType(response);

            fireVtnWidgetChangedEvents();
            updateNoResultsViewVisibility();

            logSearchAnalytics(mSearchQuery);

        } else {
            VtnLog.trace(TAG, "Search results cancelled");
        }

    }

    /**
     * Picks the result frame from the widget types under response.response:
     * HybridHorizontalListing shows the horizontal frame and HybridGridListing the grid frame,
     * while other types leave both frames as they are. The last matching widget wins, so
     * [HybridGridListing, HybridHorizontalListing] ends with the horizontal frame shown. A
     * response without the "response" object returns before loadHomePageWidget is called.
     */
    private void updateSearchResultCardType(JSONObject response){

        if(response == null) {
            return;
        }

        JSONObject mResponse = response.optJSONObject("response");
        if(mResponse == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(mResponse);
        JSONArray widgets = mVtnPageData.getWidgets();

        if(widgets != null) {

            for (int i = 0; i < widgets.length(); i++) {

                JSONObject item = widgets.optJSONObject(i);
                if (item != null) {

                    VtnWidget mVtnWidget = new VtnWidget(item);
                    switch (mVtnWidget.getType()) {

                        case "HybridHorizontalListing":
                            search_horizontal_frame_hld.setVisibility(View.VISIBLE);
                            search_grid_frame_hld.setVisibility(View.GONE);
                            break;

                        case "HybridGridListing":
                            search_horizontal_frame_hld.setVisibility(View.GONE);
                            search_grid_frame_hld.setVisibility(View.VISIBLE);
                            break;
                    }

                }

            }

        }

        loadHomePageWidget(response);

    }



    private void updateNoResultsViewVisibility() {

        if (mContext == null) {
            return;
        }

        if (mNoResultsHldView == null) {
            return;
        }

        JSONArray widgets = getWidgets();

        // No results means the widgets are null or empty, or at least one widget is a
        // MessageWidget.
        boolean show_no_results_hld = (widgets == null) || (widgets.length() <= 0);
        boolean show_msg_overlay_hld = false;

        if (widgets != null) {

            for (int i = 0; i < widgets.length(); i++) {

                JSONObject item = widgets.optJSONObject(i);
                if (item != null) {

                    VtnWidget mVtnWidget = new VtnWidget(item);
                    switch (mVtnWidget.getType()) {

                        case "MessageWidget":
                            show_no_results_hld = true;
                            break;
                    }

                }

            }
        }

        // With an empty query and the overlay resource flag true, the message overlay replaces the
        // no-results view. For example, query "" with no widgets shows only the overlay, while
        // query "cat" returning a MessageWidget shows the no-results view.
        if (show_no_results_hld) {
            if (VtnUtils.isEmptyStr(mSearchQuery) &&
                    getResources().getBoolean(R.bool.vtn_search_can_show_message_overlay_text)) {
                show_msg_overlay_hld = true;
                show_no_results_hld = false;
            } else {
                show_msg_overlay_hld = false;
            }
        }

        mNoResultsHldView.setVisibility(show_no_results_hld ? View.VISIBLE : View.GONE);
        mMessageOverlayHldView.setVisibility(show_msg_overlay_hld ? View.VISIBLE : View.GONE);

        // When either message is shown, both result frames are hidden; otherwise the frames keep
        // what updateSearchResultCardType set.
        if(show_no_results_hld || show_msg_overlay_hld) {
            search_horizontal_frame_hld.setVisibility(View.GONE);
            search_grid_frame_hld.setVisibility(View.GONE);
        }

    }

    private void logSearchAnalytics(String query) {

        JSONArray widgets = getWidgets();
        boolean valid_search = (widgets == null) || (widgets.length() > 0);

        VtnFacebookUtils facebook_utils = new VtnFacebookUtils(this);
        // The search counts as valid when any widget came back, and the query is passed as all
        // three text arguments of the event.
        facebook_utils.logSearchEvent("search", query, query, query, valid_search);

    }

    @Override
    public void addVtnSearchBoxUIListener(VtnSearchBoxUIListener mListener) {

        if(mListener != null) {
            if (mVtnSearchBoxUIListenerMap.contains(mListener) == false) {
                mVtnSearchBoxUIListenerMap.add(mListener);
            }
        }
    }

    @Override
    public void removeVtnSearchBoxUIListener(VtnSearchBoxUIListener mListener) {

        if(mListener != null) {
            if (mVtnSearchBoxUIListenerMap.contains(mListener)) {
                mVtnSearchBoxUIListenerMap.remove(mListener);
            }
        }
    }

}
