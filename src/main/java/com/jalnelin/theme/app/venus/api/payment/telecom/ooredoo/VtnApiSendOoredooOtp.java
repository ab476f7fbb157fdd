/*
 * Builds the request that asks for an Ooredoo one-time code. phone and plan_id are put into the
 * inherited mParams, and the chain ends with fetch(url), which calls fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.telecom.ooredoo;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiSendOoredooOtp extends VtnBaseDataAPI {

    public VtnApiSendOoredooOtp(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Forwards to the base setUrlParams and returns this for chaining.
     */
    public VtnApiSendOoredooOtp setUrlParams_2(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiSendOoredooOtp set_phone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public VtnApiSendOoredooOtp set_plan_id(String plan_id) {
        mParams.put("plan_id", plan_id);
        return this;
    }
}
