/*
 * Read-only view over one payment-plan JSON object: each getter reads a single key from the
 * wrapped object and falls back to an empty string or false when the key is absent. Two accessors
 * build nested nodes: a property-value node for the trail period, and one vendor node per entry of
 * the available vendors array.
 */
package com.jalnelin.base.v2.model.node.plan;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodePaymentPlan extends VtnBaseNode {

    public VtnNodePaymentPlan(JSONObject obj) {
        super(obj);
    }

    public String getPlanId() {
        return getObj().
                optString("plan_id","");
    }

    public String getPlanVideoName() {
        return getObj().
                optString("plan_video_name","");
    }
    public String getName(){
        return getObj().
                optString("name","");
    }


    public String getCurrencyId(){
        return getObj().
                optString("currency_id","");
    }
    public String getDuration(){
        return getObj().
                optString("duration","");
    }

    public String getActualPrice(){
        return getObj().
                optString("actual_price","");
    }
    public String getDiscountPrice(){
        return getObj().
                optString("discount_price","");
    }
    public String getVideoId(){
        return getObj().
                optString("video_id","");
    }


    public boolean getPlanIsTrial() {
        return getObj().
                optBoolean("plan_is_trial",false);
    }

    public String getPriceDifference(){
        return getObj().
                optString("price_difference","");
    }

    /**
     * The nested object comes from the base node's lookup helper, and a new wrapper is built on
     * each call.
     */
    public VtnNodeDataPropertyValue trailPeriod() {
        return new VtnNodeDataPropertyValue(
                getJSONObject(getObj(),"trail_period")
        );
    }

    /**
     * Builds a fresh list on every call. When the array lookup yields null the result is empty;
     * otherwise each array slot gives one vendor, so three slots give three entries.
     */
    public List<VtnNodeAvailablePaymentVendor> getAvailablePayment() {
        List<VtnNodeAvailablePaymentVendor> rv = new ArrayList<VtnNodeAvailablePaymentVendor>();
        JSONArray list = getJSONArray(getObj(),"available_payment_vendors");
        if(list==null) return rv;
        for(int i=0; i<list.length();i++) {
            VtnNodeAvailablePaymentVendor value = new VtnNodeAvailablePaymentVendor( list.optJSONObject(i));
            rv.add(value);
        }
        return rv;
    }

}
