/*
 * Collects the phone, dial code and profile fields for a mobile one-time-code request in the
 * inherited mParams through chained setters. The final fetch passes the URL to the inherited
 * fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class GetMobileOTPCode extends VtnBaseDataAPI {

    public GetMobileOTPCode(Context context) {
        super(context);
    }

    public final void fetch(String apiUrl) {
        fetchAPI(apiUrl);
    }

    /**
     * Skips a null map. Otherwise it merges the entries, and same-named keys set earlier are
     * overwritten.
     */
    public GetMobileOTPCode setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }
        return this;
    }

    /**
     * Phone and dial code are stored separately and as given, with no joining or format check.
     */
    public GetMobileOTPCode setPhone(String value) {
        mParams.put("phone", value);
        return this;
    }

    public GetMobileOTPCode setDialCode(String value) {
        mParams.put("dial_code", value);
        return this;
    }

    public GetMobileOTPCode setName(String value) {
        mParams.put("name", value);
        return this;
    }

    public GetMobileOTPCode setLastName(String value) {
        mParams.put("last_name", value);
        return this;
    }

    public GetMobileOTPCode setNickname(String value) {
        mParams.put("nick_name", value);
        return this;
    }

    /**
     * Stored as given, null included, like every other field setter here.
     */
    public GetMobileOTPCode setPassword(String value) {
        mParams.put("password", value);
        return this;
    }

    public GetMobileOTPCode setEmail(String value) {
        mParams.put("email", value);
        return this;
    }
}
