/*
 * Collects a plan id, coupon and vendor id in the inherited mParams for applying a coupon, and the
 * final fetch passes the URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.coupon;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiApplyCoupon extends VtnBaseDataAPI {

    public VtnApiApplyCoupon(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * Delegates to the base method and returns this typed as this class, so a chain can continue
     * with the coupon setters. Null handling is whatever the base method does.
     */
    @Override
    public VtnApiApplyCoupon setUrlParams(HashMap<String, String> urlParams) {
        super.setUrlParams(urlParams);
        return this;
    }

    /**
     * Each snake_case setter stores its value under the matching key as given.
     */
    public VtnApiApplyCoupon set_plan_id(String value) {
        mParams.put("plan_id", value);
        return this;
    }

    public VtnApiApplyCoupon set_coupon(String value) {
        mParams.put("coupon", value);
        return this;
    }

    public VtnApiApplyCoupon set_vendor_id(String value) {
        mParams.put("vendor_id", value);
        return this;
    }
}
