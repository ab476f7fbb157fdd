/*
 * Abstract request that chains video_id, plan_id, amount and paytm_currency_code into the
 * inherited mParams, then calls fetch, which passes the URL on to fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.paytm;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiPaytmTransactionTokenCreate extends VtnBaseDataAPI {

    public VtnApiPaytmTransactionTokenCreate(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Narrowed return type so the chain continues into the setters.
     */
    public VtnApiPaytmTransactionTokenCreate setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiPaytmTransactionTokenCreate set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }
    public VtnApiPaytmTransactionTokenCreate set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }
    /**
     * Stored as the raw string, with no numeric validation in this class.
     */
    public VtnApiPaytmTransactionTokenCreate set_amount(String val) {
        mParams.put("amount", val);
        return this;
    }
    /**
     * The currency code is kept as a separate key and is not combined with amount here.
     */
    public VtnApiPaytmTransactionTokenCreate set_paytm_currency_code(String val) {
        mParams.put("paytm_currency_code", val);
        return this;
    }
}
