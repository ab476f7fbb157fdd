/*
 * Dropdown menu entry: its title comes from "title", its text size from "text_size", and its
 * sub-menu from the "sub_menu" array, read as a list of JSON objects.
 */
package com.jalnelin.base.v2.model.data.dropdown;

import com.jalnelin.base.v2.model.card.VtnCardData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A "DropDown" menu entry with its sub-menu cards.
 */
public class VtnDropDownData extends VtnCardData {

    public VtnDropDownData(JSONObject obj) {
        super(obj);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    public String getTextSize() {
        // Returns an empty string when no text_size is given.
        return getData().optString("text_size", "");
    }

    public List<JSONObject> getSubMenuList() {
        List<JSONObject> list = new ArrayList<>();
        // A missing array gives an empty list. Entries that are not objects are skipped, and each
        // call builds a new list.
        JSONArray arr = getData().optJSONArray("sub_menu");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) list.add(item);
            }
        }
        return list;
    }
}
