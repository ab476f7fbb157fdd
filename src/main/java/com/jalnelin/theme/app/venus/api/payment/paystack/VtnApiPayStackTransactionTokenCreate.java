/*
 * Abstract request that chains video_id, plan_id and amount into the inherited mParams, then calls
 * fetch to hand the URL to the inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.paystack;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiPayStackTransactionTokenCreate extends VtnBaseDataAPI {

    public VtnApiPayStackTransactionTokenCreate(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * The covariant return keeps the chain typed as this class, so the setters stay reachable.
     */
    public VtnApiPayStackTransactionTokenCreate setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiPayStackTransactionTokenCreate set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }
    public VtnApiPayStackTransactionTokenCreate set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }
    /**
     * The string is stored unchanged, and this class does no numeric check or conversion.
     */
    public VtnApiPayStackTransactionTokenCreate set_amount(String val) {
        mParams.put("amount", val);
        return this;
    }
}
