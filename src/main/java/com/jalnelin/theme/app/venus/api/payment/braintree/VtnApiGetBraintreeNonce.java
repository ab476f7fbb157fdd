/*
 * Builds one request on the inherited VtnBaseDataAPI machinery. A caller makes a concrete
 * subclass, chains the set_ methods to put named string values into the inherited mParams, can add
 * URL parameters, and then calls fetch with the endpoint URL. Each setter returns this, so the
 * whole setup reads as one chain that ends in fetch.
 */
package com.jalnelin.theme.app.venus.api.payment.braintree;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiGetBraintreeNonce extends VtnBaseDataAPI {

    public VtnApiGetBraintreeNonce(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Overridden only to narrow the return type, so a chain can go on into the set_ methods after
     * URL parameters are added.
     */
    public VtnApiGetBraintreeNonce setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiGetBraintreeNonce set_payment_nonce(String val) {
        mParams.put("payment_nonce", val);
        return this;
    }

    public VtnApiGetBraintreeNonce set_device_data(String val) {
        mParams.put("device_data", val);
        return this;
    }

    public VtnApiGetBraintreeNonce set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }
    public VtnApiGetBraintreeNonce set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }
    public VtnApiGetBraintreeNonce set_gift_card_ids(String val) {
        mParams.put("gift_card_ids", val);
        return this;
    }
    public VtnApiGetBraintreeNonce set_use_gift_card(String val) {
        // The stored key is use_giftcard, which differs from the method name.
        mParams.put("use_giftcard", val);
        return this;
    }

    public VtnApiGetBraintreeNonce set_vendor_coupon_id(String val) {
        mParams.put("vendor_coupon_id", val);
        return this;
    }
}
