/*
 * Builds the du telecom payment status request with the same phone, plan_id and video_id keys as
 * the payment call. Each setter puts one key into the inherited mParams and returns this, and
 * fetch hands the URL to fetchAPI. The class is abstract, so callers subclass it.
 */
package com.jalnelin.theme.app.venus.api.payment.telecom.du;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiDuTelecomPaymentStatus extends VtnBaseDataAPI {

    public VtnApiDuTelecomPaymentStatus(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Goes through the base setUrlParams rather than mParams, so these values do not sit beside
     * the setter keys in the same map.
     */
    public VtnApiDuTelecomPaymentStatus setUrlParams_2(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiDuTelecomPaymentStatus set_phone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public VtnApiDuTelecomPaymentStatus set_plan_id(String plan_id) {
        mParams.put("plan_id", plan_id);
        return this;
    }

    public VtnApiDuTelecomPaymentStatus set_video_id(String video_id) {
        mParams.put("video_id", video_id);
        return this;
    }
}
