/*
 * Abstract request that puts video_id and plan_id into the inherited mParams through chained
 * setters, then has fetch hand the URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.razorPay;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiRazorPayTransactionCreate extends VtnBaseDataAPI {

    public VtnApiRazorPayTransactionCreate(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * The covariant return keeps set_video_id and set_plan_id reachable in the chain.
     */
    public VtnApiRazorPayTransactionCreate setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiRazorPayTransactionCreate set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }
    public VtnApiRazorPayTransactionCreate set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }
}
