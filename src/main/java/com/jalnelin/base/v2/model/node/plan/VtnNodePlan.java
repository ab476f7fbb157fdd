/*
 * Read-only view over one plan JSON object, covering plan display and purchase state. Scalar
 * getters read one key each, with an empty string or false as the default, so they never throw on
 * a missing key. Benefits, additional info and popup are wrapped into their own node types on
 * demand, and hasPopup lets callers check for the popup key before building one.
 */
package com.jalnelin.base.v2.model.node.plan;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodePlan extends VtnBaseNode {

    public VtnNodePlan(JSONObject obj) {
        super(obj);
    }

    public String getPlanId() {
        return getObj().
                optString("plan_id","");
    }
    public String getPlanName(){
        return getObj().
                optString("plan_name","");
    }

    public String getPlanActualPrice() {
        return getObj().
                optString("plan_actual_price","");
    }

    public String getPlanInterval() {
        return getObj().
                optString("plan_interval","");
    }

    public String getPlanDuration() {
        return getObj().
                optString("plan_duration","");
    }

    public String getPlanCurrencyId(){
        return getObj().
                optString("plan_currency_id","");
    }

    public boolean getPlanIsTrial() {
        return getObj().
                optBoolean("plan_is_trial",false);
    }

    public String getPurchaseButtonLabel() {
        return getObj().
                optString("purchase_button_label","");
    }

    public boolean isUserPurchased() {
        return getObj().
                optBoolean("is_user_purchased",false);
    }

    public boolean isPlanDisabled() {
        return getObj().
                optBoolean("is_plan_disabled",false);
    }

    public String getPlanDurationText() {
        return getObj().
                optString("plan_duration_text","");
    }

    public String getPlanDescription() {
        return getObj().
                optString("plan_description","");
    }

    public String getPlanPackNameText() {
        return getObj().
                optString("plan_pack_name_text","");
    }

    public String getPlanTrailPeriodText() {
        return getObj().
                optString("plan_trail_period_text","");
    }

    public String getPlanCode() {
        return getObj().
                optString("plan_code","");
    }

    /**
     * The array key is spelled as it appears in the data. Each slot becomes one entry; a slot
     * holding something other than an object is wrapped as null, because optJSONObject returns
     * null there. No array gives an empty list.
     */
    public List<VtnNodeDataPropertyValue> getPlanBenefitsList() {
        List<VtnNodeDataPropertyValue> list = new ArrayList<VtnNodeDataPropertyValue>();
        JSONArray plans = getObj().
                optJSONArray("benifitsList");
        if(plans==null) return list;
        for(int i=0;i<plans.length();i++) {
            list.add(new VtnNodeDataPropertyValue(plans.optJSONObject(i)));
        }
        return list;
    }

    /**
     * optJSONObject yields null when the key is missing or not an object, and that null is passed
     * to the wrapper unchanged.
     */
    public VtnNodeDataPropertyValue getPlanAdditionalInfo() {
        return new VtnNodeDataPropertyValue(getObj().
                optJSONObject("additionalInfo"));
    }

    public VtnNodePopup getPopup() {
        return new VtnNodePopup(getObj().
                optJSONObject("popup"));
    }

    /**
     * Checks only that the key exists, so it returns true even when the value is not an object, in
     * which case getPopup wraps null.
     */
    public boolean hasPopup() {
        return getObj().has("popup");
    }

}
