/*
 * Builds the du telecom payment request. Chained setters put phone, plan_id and video_id into the
 * inherited mParams, and fetch sends them through fetchAPI. The class is abstract, so it must be
 * subclassed to be created.
 */
package com.jalnelin.theme.app.venus.api.payment.telecom.du;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiDuTelecomPayment extends VtnBaseDataAPI {

    public VtnApiDuTelecomPayment(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Passes the map to the base setUrlParams instead of merging it into mParams, then returns
     * this so the chain can continue.
     */
    public VtnApiDuTelecomPayment setUrlParams_2(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiDuTelecomPayment set_phone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public VtnApiDuTelecomPayment set_plan_id(String plan_id) {
        mParams.put("plan_id", plan_id);
        return this;
    }

    public VtnApiDuTelecomPayment set_video_id(String video_id) {
        mParams.put("video_id", video_id);
        return this;
    }
}
