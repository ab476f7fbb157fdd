/*
 * Reads an EPG widget's JSON on every call, with nothing cached. The date tabs and category
 * options become fresh lists of node objects. The timeline interval, refresh URL, placeholder text
 * and category meta are read from the data and meta held by the base widget. The timeline and
 * category-selection objects come through private helpers, so every getter re-reads the underlying
 * JSON.
 */
package com.jalnelin.base.v2.model.widget.data.epg.v2;

import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgDateTab;
import com.jalnelin.base.v2.model.node.hybrid.form.VtnNodeOption;
import com.jalnelin.base.v2.model.node.hybrid.meta.icon.VtnNodeMetaPropertyIcon;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnEpgV2Widget extends VtnBaseWidget {

    public VtnEpgV2Widget(JSONObject widgetObj) {
        super(widgetObj);
    }

    /**
     * Builds a new list on each call, one tab per array element and in array order. A missing or
     * non-array tabs value gives an empty list.
     */
    public List<VtnNodeEpgDateTab> getEpgDateTab() {
        List<VtnNodeEpgDateTab> epgTabList = new ArrayList<>();
        JSONArray tabsArrayObj = getData().optJSONArray("tabs");
        if (tabsArrayObj != null) {
            int tabsCnt = tabsArrayObj.length();
            for (int i=0;i<tabsCnt;i++) {
                VtnNodeEpgDateTab epgTab = new VtnNodeEpgDateTab(tabsArrayObj.optJSONObject(i));
                epgTabList.add(epgTab);
            }
        }
        return epgTabList;
    }

    private JSONObject getTimelineObj() {
        return getJSONObjectDataItem("timeline");
    }

    public int getInterval() {
        // Falls back to 30 when the timeline object has no usable interval value.
        return getTimelineObj().optInt("interval", 30);
    }

    private JSONObject getCategorySelectionObj() {
        return getJSONObjectDataItem("categorySelection");
    }

    public List<VtnNodeOption> getOptions() {
        List<VtnNodeOption> optionList = new ArrayList<>();
        // The options sit two levels down, at categorySelection.data.options. getPlaceHolder reads
        // from the same nested data object.
        JSONArray categoryArray = getJSONObject(
                getCategorySelectionObj(), "data"
        ).optJSONArray("options");

        // With no options array, the result is an empty list rather than null.
        if (categoryArray != null) {
            int catCount = categoryArray.length();
            for (int i=0;i<catCount;i++) {
                VtnNodeOption category = new VtnNodeOption(categoryArray.optJSONObject(i));
                optionList.add(category);
            }
        }
        return optionList;
    }

    public VtnNodeMetaPropertyIcon metaCategorySelectionObj() {
        return new VtnNodeMetaPropertyIcon(
                getJSONObjectMetaItem("categorySelection")
        );
    }

    public VtnNodeUrl getRefreshEpgUrl() {
        return new VtnNodeUrl(getJSONObjectDataItem("refresh_epg_url"));
    }

    public String getPlaceHolder() {
        return getJSONObject(
                getCategorySelectionObj(), "data"
        ).optString("placeHolder", "");
    }

}
