/*
 * Callback that receives a suggestion text query for updating the search box.
 */
package com.jalnelin.theme.app.venus.model.search.callback.searchBoxUI;

public interface VtnSearchBoxUIListener {
    void updateVtnSearchBoxUI(String mSearchSuggestionTextQuery);
}
