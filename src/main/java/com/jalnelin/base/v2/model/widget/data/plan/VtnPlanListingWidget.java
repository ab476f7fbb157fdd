/*
 * Reads a plan listing widget: it turns the plans array into VtnNodePlan objects, wraps the
 * action, login and header objects in node types, and reads the consent text from data and the
 * skip flag from meta. The list and node getters build new objects on each call.
 */
package com.jalnelin.base.v2.model.widget.data.plan;

import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.node.plan.header.VtnNodePlanHeader;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnPlanListingWidget extends VtnBaseWidget {

    public VtnPlanListingWidget(JSONObject widgetData) {
        super(widgetData);
    }

    /**
     * Returns a new list in array order, empty when data has no plans array; non-object entries
     * reach VtnNodePlan as null.
     */
    public List<VtnNodePlan> getPlanList() {
        List<VtnNodePlan> planList = new ArrayList();
        JSONArray jsonPlans = getJSONArrayDataItem("plans");
        if (jsonPlans != null) {
            for (int i = 0; i < jsonPlans.length(); i++) {
                planList.add(new VtnNodePlan(jsonPlans.optJSONObject(i)));
            }
        }
        return planList;
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("actionURL"));
    }

    public VtnNodeUrl getLoginURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("loginURL"));
    }

    public String getPlansConsentText() {
        return getData().optString("plans_consent_text", "");
    }

    /**
     * Tests only that the key exists, not that its value is an object.
     */
    public boolean hasPlanHeaderDetails() {
        return getData().has("header_details");
    }

    public VtnNodePlanHeader getPlanHeaderDetails() {
        return new VtnNodePlanHeader(getJSONObjectDataItem("header_details"));
    }

    /**
     * True only when meta holds skipPlanPage as true; a missing key gives false.
     */
    public boolean canSkipPlanPage() {
        if (getMeta().has("skipPlanPage")) {
            return getMeta().optBoolean("skipPlanPage", false);
        }
        return false;
    }
}
