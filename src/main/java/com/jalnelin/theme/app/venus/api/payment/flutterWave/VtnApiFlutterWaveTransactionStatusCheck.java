/*
 * Abstract request that chains video_id, plan_id and reference_token into the inherited mParams
 * and sends them through fetch, which only forwards the URL to fetchAPI. Because the setters
 * return this, they can be called in any order before fetch.
 */
package com.jalnelin.theme.app.venus.api.payment.flutterWave;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiFlutterWaveTransactionStatusCheck extends VtnBaseDataAPI {

    public VtnApiFlutterWaveTransactionStatusCheck(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Narrows the return type so the chain can go on into the setters.
     */
    public VtnApiFlutterWaveTransactionStatusCheck setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiFlutterWaveTransactionStatusCheck set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }

    public VtnApiFlutterWaveTransactionStatusCheck set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }

    /**
     * The value is stored as given, with no check for null or empty here.
     */
    public VtnApiFlutterWaveTransactionStatusCheck set_reference_token(String val) {
        mParams.put("reference_token", val);
        return this;
    }
}
