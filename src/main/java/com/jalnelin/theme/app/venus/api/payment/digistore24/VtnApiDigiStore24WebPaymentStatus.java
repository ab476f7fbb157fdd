/*
 * Abstract request that stores plan_id and video_id in the inherited mParams through chained
 * setters, then hands the URL to the inherited fetchAPI when fetch is called.
 */
package com.jalnelin.theme.app.venus.api.payment.digistore24;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiDigiStore24WebPaymentStatus extends VtnBaseDataAPI {

    public VtnApiDigiStore24WebPaymentStatus(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * The covariant return lets chained calls keep this class's type and reach its two setters.
     */
    public VtnApiDigiStore24WebPaymentStatus setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiDigiStore24WebPaymentStatus set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }

    public VtnApiDigiStore24WebPaymentStatus set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }
}
