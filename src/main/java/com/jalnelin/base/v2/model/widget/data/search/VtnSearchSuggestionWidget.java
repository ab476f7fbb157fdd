/*
 * Reads search suggestions from the data array "suggestions" and keeps only the non-empty strings.
 */
package com.jalnelin.base.v2.model.widget.data.search;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnSearchSuggestionWidget extends VtnBaseWidget {

    public VtnSearchSuggestionWidget(JSONObject widget) {
        super(widget);
    }

    public List<String> getSuggestionList() {
        List<String> list = new ArrayList<>();
        JSONArray arr = getJSONArrayDataItem("suggestions");
        for (int i = 0; i < arr.length(); i++) {
            // A non-string entry is converted to text by optString. An empty string is dropped, so
            // ["a", "", "b"] gives [a, b].
            String item = arr.optString(i, "");
            if (item.length() > 0) list.add(item);
        }
        return list;
    }

    /**
     * The whole list is rebuilt on each call. This is true only when at least one non-empty
     * suggestion exists.
     */
    public boolean hasValidSuggestion() {
        return !getSuggestionList().isEmpty();
    }
}
