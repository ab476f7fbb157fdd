/*
 * Abstract request that carries only an order_id in the inherited mParams, can take URL
 * parameters, and sends everything when fetch passes the URL to fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.paytm;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiPaytmTransactionStatusCheck extends VtnBaseDataAPI {

    public VtnApiPaytmTransactionStatusCheck(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Returns this class, so set_order_id can follow in the chain.
     */
    public VtnApiPaytmTransactionStatusCheck setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiPaytmTransactionStatusCheck set_order_id(String val) {
        mParams.put("order_id", val);
        return this;
    }
}
