package com.jalnelin.theme.app.venus.model.search.suggestion.fragment;

import android.widget.ListView;

/**
 * Views of the search suggestion page.
 */
public class VtnSearchSuggestionFragmentVH {
    public ListView listview;
}
