/*
 * Reads a search widget's JSON through VtnBaseWidget. It returns the query text from the data key
 * "qry" and the suggestions URL of type DataURL, and each is an empty string when missing.
 */
package com.jalnelin.base.v2.model.widget.data.search;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnSearchWidget extends VtnBaseWidget {

    public VtnSearchWidget(JSONObject widget) {
        super(widget);
    }

    public String getQueryString() {
        return getData().optString("qry", "");
    }

    public String getSearchSuggestionsURL() {
        return getUrlOfType("search_suggestions_url", "DataURL", "");
    }
}
