/*
 * Collects the submitted verification code together with the phone, dial code, email and date of
 * birth in the inherited mParams through chained setters. The final fetch passes the URL to the
 * inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class SendVerifyMobileOTPCode extends VtnBaseDataAPI {

    public SendVerifyMobileOTPCode(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * A null map is ignored. Otherwise its entries are merged over any same-named keys already
     * set.
     */
    public SendVerifyMobileOTPCode setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }
        return this;
    }

    /**
     * Unlike the register and update-password classes, a null code is stored as null rather than
     * as "".
     */
    public SendVerifyMobileOTPCode setVerificationCode(String value) {
        mParams.put("verification_code", value);
        return this;
    }

    public SendVerifyMobileOTPCode setPhone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public SendVerifyMobileOTPCode setDialCode(String value) {
        mParams.put("dial_code", value);
        return this;
    }

    public SendVerifyMobileOTPCode setEmail(String value) {
        mParams.put("email", value);
        return this;
    }

    /**
     * Stored in whatever format the caller passes.
     */
    public SendVerifyMobileOTPCode setDOB(String value) {
        mParams.put("dob", value);
        return this;
    }
}
