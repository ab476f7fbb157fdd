package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Checks the code sent for a forgotten password; a success answers data.verification_id.
 */
public abstract class VtnApiVerifyOTPURL extends VtnBaseDataAPI {

    public VtnApiVerifyOTPURL(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    public VtnApiVerifyOTPURL setVerificationCode(String value) {
        mParams.put("verification_code", value);
        return this;
    }

    public VtnApiVerifyOTPURL setPhone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public VtnApiVerifyOTPURL setDialCode(String value) {
        mParams.put("dial_code", value);
        return this;
    }

    public VtnApiVerifyOTPURL setEmail(String value) {
        mParams.put("email", value);
        return this;
    }
}
