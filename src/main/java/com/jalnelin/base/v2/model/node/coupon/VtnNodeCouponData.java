/*
 * Reads two coupon identifiers and a free-payment flag from a coupon data JSON object. Each value
 * defaults to an empty string or to false when its key is absent.
 */
package com.jalnelin.base.v2.model.node.coupon;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCouponData extends VtnBaseNode {

    public VtnNodeCouponData(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String getStripeCouponId(){
        return getObj().optString("stripe_coupon_id","");
    }

    public String getVendorCouponId(){
        return getObj().optString("vendor_coupon_id","");
    }

    public boolean isFreePayment(){
        return getObj().optBoolean("is_free_payment",false);
    }

}
