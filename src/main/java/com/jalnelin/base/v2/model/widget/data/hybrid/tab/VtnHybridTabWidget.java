/*
 * Reads a tabbed widget's JSON: the title and the list of tabs both come from the widget's data
 * object, and the tab list is rebuilt into new wrapper objects on every call, so nothing is cached
 * between calls.
 */
package com.jalnelin.base.v2.model.widget.data.hybrid.tab;

import com.jalnelin.base.v2.model.data.hybrid.tab.VtnHybridTabData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnHybridTabWidget extends VtnBaseWidget {

    public VtnHybridTabWidget(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public String getTitle() {
        return getData().optString("title", "");
    }

    /**
     * The list is empty when data has no "tab" array, and an array element that is not a JSON
     * object reaches the VtnHybridTabData constructor as null.
     */
    public List<VtnHybridTabData> getHybridTabList() {
        List<VtnHybridTabData> dataArr = new ArrayList<VtnHybridTabData>();
        JSONArray jsonArr = getData().optJSONArray("tab");
        if(jsonArr != null) {
            for(int i=0; i<jsonArr.length(); i++) {
                dataArr.add(new VtnHybridTabData(jsonArr.optJSONObject(i)));
            }
        }
        return dataArr;
    }
}
