/*
 * Abstract request that chains video_id and plan_id into the inherited mParams and starts the call
 * through fetch, which only forwards the URL to fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.razorPay;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiRazorPaySubscriptionCreate extends VtnBaseDataAPI {

    public VtnApiRazorPaySubscriptionCreate(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Returns this class so both setters can still be chained afterwards.
     */
    public VtnApiRazorPaySubscriptionCreate setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiRazorPaySubscriptionCreate set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }
    public VtnApiRazorPaySubscriptionCreate set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }
}
