/*
 * Search suggestion request. setQuery stores the typed text under qry in the inherited mParams and
 * returns this, and fetch then sends it to the given URL.
 */
package com.jalnelin.base.v2.api.search;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Fetches search suggestions for the typed query.
 */
public abstract class VtnApiGetSearchSuggestions extends VtnBaseDataAPI {

    public VtnApiGetSearchSuggestions(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiGetSearchSuggestions setQuery(String value) {
        mParams.put("qry", value);
        return this;
    }
}
