package com.jalnelin.base.v2.model.page.data;

import com.jalnelin.base.v2.model.node.coupon.VtnNodeCouponData;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.page.VtnPageData;

import org.json.JSONObject;

/**
 * The reply to applying a coupon: data.coupon (the coupon) and data.plan (the plan at its new price).
 */
public class VtnCouponPageData extends VtnPageData {

    public VtnCouponPageData(JSONObject pageDataObj) {
        super(pageDataObj);
    }

    /**
     * Reads the coupon reply from an applied-coupon page; a null page gives an empty one.
     */
    public static VtnCouponPageData getInstance(VtnPageData vtnPageData) {
        return new VtnCouponPageData(vtnPageData != null ? vtnPageData.getPageDataJSONObject() : null);
    }

    public boolean hasCouponData() {
        return getData().has("coupon");
    }

    public VtnNodeCouponData getCouponData() {
        return new VtnNodeCouponData(getJSONObjectDataItem("coupon"));
    }

    public boolean hasPlan() {
        return getData().has("plan");
    }

    public VtnNodePaymentPlan getPlan() {
        return new VtnNodePaymentPlan(getJSONObjectDataItem("plan"));
    }
}
