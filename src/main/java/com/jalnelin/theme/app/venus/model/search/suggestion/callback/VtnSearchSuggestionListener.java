package com.jalnelin.theme.app.venus.model.search.suggestion.callback;

import com.jalnelin.base.v2.model.widget.data.search.VtnSearchSuggestionWidget;

/**
 * Told when a suggestion becomes the query text and when new suggestions arrive.
 */
public interface VtnSearchSuggestionListener {
    void onVtnSearchQueryTextChanged(String query);

    void onVtnSearchSuggestionUpdated(VtnSearchSuggestionWidget widget);
}
