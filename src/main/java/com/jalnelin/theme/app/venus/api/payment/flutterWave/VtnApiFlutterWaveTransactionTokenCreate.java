/*
 * Abstract request that puts video_id, plan_id and amount into the inherited mParams through
 * chained setters, then sends them by calling fetch, which passes the URL to the inherited
 * fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.payment.flutterWave;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiFlutterWaveTransactionTokenCreate extends VtnBaseDataAPI {

    public VtnApiFlutterWaveTransactionTokenCreate(Context app_context) {
        super(app_context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * Returns this class so that setters can follow it in the same chain.
     */
    public VtnApiFlutterWaveTransactionTokenCreate setUrlParams(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiFlutterWaveTransactionTokenCreate set_video_id(String val) {
        mParams.put("video_id", val);
        return this;
    }
    public VtnApiFlutterWaveTransactionTokenCreate set_plan_id(String val) {
        mParams.put("plan_id", val);
        return this;
    }
    /**
     * The amount travels as a String, and no parsing, formatting or range check is done in this
     * class.
     */
    public VtnApiFlutterWaveTransactionTokenCreate set_amount(String val) {
        mParams.put("amount", val);
        return this;
    }
}
