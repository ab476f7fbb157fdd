/*
 * Debounces suggestion requests for typed text and hands the JSON reply to the provider.
 * requestSearchSuggestion stores the query and schedules fetchSearchSuggestion 500 ms later,
 * dropping any earlier post, so only the last of a quick run of keystrokes sends a request. A
 * fetch needs a widget with a suggestions URL from setSearchWidget; when offline or after an error
 * it retries every 4000 ms. mIsSearchResultsActive, cleared by an empty query or destroy, gates
 * both fetching and delivery.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.manager;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.base.v2.api.search.VtnApiGetSearchSuggestions;
import com.jalnelin.base.v2.model.widget.data.search.VtnSearchWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionProvider;

import org.json.JSONObject;

public class VtnSearchSuggestionManager {

    /**
     * Each post is preceded by removeCallbacksAndMessages(null), so at most one debounce or retry
     * is pending at a time.
     */
    protected final Handler mHandler = new Handler();

    private final Context mContext;
    private final VtnSearchSuggestionProvider mVtnSearchSuggestionProvider;
    private VtnSearchWidget mVtnSearchWidget;

    private String mSearchQuery;
    private boolean mIsSearchResultsActive = false;

    public VtnSearchSuggestionManager(Context context, VtnSearchSuggestionProvider provider) {
        mContext = context;
        mVtnSearchSuggestionProvider = provider;
    }

    public void destroy() {
        // Clearing the flag also makes a reply already in flight be dropped in
        // handleOnSearchSuggestionResult.
        mIsSearchResultsActive = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public VtnSearchSuggestionManager setSearchWidget(VtnSearchWidget widget) {
        // A null widget keeps the previous one; returning this allows chaining after the
        // constructor.
        if(widget != null) {
            mVtnSearchWidget = widget;
        }
        return this;
    }

    public void requestSearchSuggestion(String searchQuery) {
        mSearchQuery = searchQuery;

        // An empty query hides the view and cancels pending work; the cleared flag also discards
        // any late reply.
        if(VtnUtils.isEmptyStr(searchQuery)) {
            mIsSearchResultsActive = false;
            if(mVtnSearchSuggestionProvider != null) {
                mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
            }
            mHandler.removeCallbacksAndMessages(null);
            return;
        }

        mIsSearchResultsActive = true;

        mHandler.removeCallbacksAndMessages(null);
        // Example: keystrokes at 0, 200 and 400 ms each cancel the post before, so one fetch runs
        // at 900 ms with the last query.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchSearchSuggestion();
            }
        }, 500);
    }

    private void fetchSearchSuggestion() {

        if(!mIsSearchResultsActive) {
            return;
        }

        if(VtnUtils.isEmptyStr(mSearchQuery)) {
            return;
        }

        if(mVtnSearchWidget == null) {
            return;
        }

        // Without a suggestions URL nothing is sent and no retry is scheduled.
        if(VtnUtils.isEmptyStr(mVtnSearchWidget.getSearchSuggestionsURL())) {
            return;
        }

        // While offline this reschedules itself every 4000 ms until the network returns or the
        // flag is cleared.
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }
                    fetchSearchSuggestion();
                }
            }, 4000);
            return;
        }

        // A request is going out now, so any queued retry is cancelled.
        mHandler.removeCallbacksAndMessages(null);

        new VtnApiGetSearchSuggestions(mContext){
            @Override
            protected void onResult(JSONObject result) {
                if(mContext == null) { return; }
                handleOnSearchSuggestionResult(result);
            }

            @Override
            protected void onError() {
                // Retries after 4000 ms unless the search was deactivated meanwhile; the retry
                // reads mSearchQuery again, so it uses the newest query.
                if(!mIsSearchResultsActive) { return; }
                VtnSearchSuggestionManager.this.mHandler.removeCallbacksAndMessages(null);
                VtnSearchSuggestionManager.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) { return; }
                        fetchSearchSuggestion();
                    }
                }, 4000);
            }
        }.setQuery(mSearchQuery).fetch(mVtnSearchWidget.getSearchSuggestionsURL());
    }

    private void handleOnSearchSuggestionResult(JSONObject payload) {
        VtnLog.trace("SEARCH_SUGGESTION", "Search suggestions received");

        if(payload == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        // Replies are passed on only while the search is active.
        if(mIsSearchResultsActive) {
            if(mVtnSearchSuggestionProvider != null) {
                mVtnSearchSuggestionProvider.onVtnSearchSuggestionResult(payload);
            }
        } else {
            VtnLog.trace("SEARCH_SUGGESTION", "Search suggestion results cancelled");
        }
    }

}
