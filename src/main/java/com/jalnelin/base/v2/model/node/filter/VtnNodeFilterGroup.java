/*
 * Reads a filter group and its options. The name, text and multi-select flag come from the group
 * object, and getOptionList wraps each entry of "options" as a filter option node, keeping the
 * array's order.
 */
package com.jalnelin.base.v2.model.node.filter;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A filter group: {"name", "text", "isMultiSelect", "options": [{"name", "value", "isActive"}]}.
 */
public class VtnNodeFilterGroup extends VtnBaseNode {

    public VtnNodeFilterGroup(JSONObject obj) {
        super(obj);
    }

    public String getName() {
        return getObj().optString("name", "");
    }

    public String getText() {
        return getObj().optString("text", "");
    }

    public boolean isMultiSelect() {
        return getObj().optBoolean("isMultiSelect", false);
    }

    /**
     * A fresh list is built on every call, so changes to it do not reach the JSON. An entry that
     * is not an object yields an option wrapping null, because optJSONObject returns null for it.
     */
    public List<VtnNodeFilterOption> getOptionList() {
        List<VtnNodeFilterOption> list = new ArrayList<>();
        JSONArray arr = getJSONArray(getObj(), "options");
        for (int i = 0; i < arr.length(); i++) {
            list.add(new VtnNodeFilterOption(arr.optJSONObject(i)));
        }
        return list;
    }
}
