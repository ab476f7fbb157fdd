/*
 * Reads the video filter widget: the actionURL that filter choices are sent to, an optional
 * sort-by group from data "sort_by", and the filter groups in data "filters". Each group is
 * wrapped as a VtnNodeFilterGroup, which in turn exposes its options.
 */
package com.jalnelin.base.v2.model.widget.data.filter;

import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoFilterWidget extends VtnBaseWidget {

    public VtnVideoFilterWidget(JSONObject widget) {
        super(widget);
    }

    public String getActionURL() {
        return getUrlOfType("actionURL", "DataURL", "");
    }

    /**
     * Check this before getSortByFilterNode, because that getter builds a node whether or not
     * "sort_by" exists.
     */
    public boolean hasSortByFilter() {
        return getData().has("sort_by");
    }

    public VtnNodeFilterGroup getSortByFilterNode() {
        return new VtnNodeFilterGroup(getJSONObjectDataItem("sort_by"));
    }

    /**
     * A new list is made on each call, one group per "filters" entry, in array order.
     */
    public List<VtnNodeFilterGroup> getFilterList() {
        List<VtnNodeFilterGroup> list = new ArrayList<>();
        JSONArray arr = getJSONArrayDataItem("filters");
        for (int i = 0; i < arr.length(); i++) {
            list.add(new VtnNodeFilterGroup(arr.optJSONObject(i)));
        }
        return list;
    }
}
