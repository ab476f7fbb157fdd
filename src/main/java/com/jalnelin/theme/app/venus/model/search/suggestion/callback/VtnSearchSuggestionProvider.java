package com.jalnelin.theme.app.venus.model.search.suggestion.callback;

import org.json.JSONObject;

/**
 * The search screen: fetches suggestions, shows or hides their list and tells its listeners.
 */
public interface VtnSearchSuggestionProvider {
    void onVtnToggleSearchSuggestionView(boolean show);

    void onVtnRequestSearchSuggestion(String query);

    void addVtnSearchSuggestionListener(VtnSearchSuggestionListener mListener);

    void removeVtnSearchSuggestionListener(VtnSearchSuggestionListener mListener);

    void onVtnSearchSuggestionResult(JSONObject response);

    void onVtnSearchSuggestionQuerySelected(String suggestion_query);
}
