package com.jalnelin.theme.app.venus.model.search.callback;

/**
 * Told of each search query the user submits (typed or picked from the suggestions).
 */
public interface VtnSearchQueryListener {
    void onVtnSearchQueryChanged(String search_query);
}
