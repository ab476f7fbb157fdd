/*
 * Builds the request that confirms an Ooredoo one-time code. The setters add phone, plan_id, otp
 * and video_id to the inherited mParams, each returning this so calls can be chained before fetch.
 * A key whose setter is never called is not put into mParams.
 */
package com.jalnelin.theme.app.venus.api.payment.telecom.ooredoo;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiConfirmOoredooOtp extends VtnBaseDataAPI {

    public VtnApiConfirmOoredooOtp(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiConfirmOoredooOtp setUrlParams_2(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }

    public VtnApiConfirmOoredooOtp set_phone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public VtnApiConfirmOoredooOtp set_plan_id(String plan_id) {
        mParams.put("plan_id", plan_id);
        return this;
    }

    /**
     * Stores the code the user entered under the key "otp"; the value is put as given, with no
     * check.
     */
    public VtnApiConfirmOoredooOtp set_otp(String otp) {
        mParams.put("otp", otp);
        return this;
    }

    public VtnApiConfirmOoredooOtp set_video_id(String video_id) {
        mParams.put("video_id", video_id);
        return this;
    }
}
