/*
 * Collects the email, phone, dial code and optional captcha token for a forgotten-password request
 * in the inherited mParams through chained setters. The final fetch then passes the URL to the
 * inherited fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.lib.VtnUtils;

public abstract class ApiForgotPassword extends VtnBaseDataAPI {

    public ApiForgotPassword(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * Stores the value as given, null included; setPhone and setDialCode behave the same way.
     */
    public ApiForgotPassword setEmail(String value) {
        mParams.put("email", value);
        return this;
    }

    public ApiForgotPassword setPhone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public ApiForgotPassword setDialCode(String value) {
        mParams.put("dial_code", value);
        return this;
    }

    /**
     * A token that is null, or that VtnUtils.isEmptyStr reports as empty, adds no captcha_token
     * key, so any token stored earlier stays.
     */
    public ApiForgotPassword setRecaptchaToken(String value) {

        if (value != null && !VtnUtils.isEmptyStr(value)) {
            mParams.put("captcha_token", value);
        }

        return this;
    }

}
