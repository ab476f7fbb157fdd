/*
 * Abstract request whose subclass chains set_plan_id and set_video_id into the inherited mParams,
 * can add URL parameters, and then calls fetch, which forwards the URL to fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.checkoutDotCom;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiCheckoutPaymentStatus extends VtnBaseDataAPI {

    public VtnApiCheckoutPaymentStatus(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Returns this class rather than the base type, so set_plan_id and set_video_id can still be
     * chained afterwards.
     */
    public VtnApiCheckoutPaymentStatus setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiCheckoutPaymentStatus set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }

    public VtnApiCheckoutPaymentStatus set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }
}
